/*
 * One titled module section of the work tab, shown as a grid. Its adapter reads the item count,
 * item ids and resources from WorkItemManger by module name, so the grid always reflects the show
 * data the manager holds at draw time. notifyDataChanged hides the whole section when the module
 * has nothing to show. Tapping a cell passes that cell's ItemId to the manager's onGotoActivity.
 */
package com.quadalix.cn.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.MyGridView;

class WorkModulItem {

    private View view;
    private Context context;
    private WorkItemManger itemManger;
    private ItemAdapter adapter;

    public WorkModulItem(Context context, String modulName, WorkItemManger itemManger) {
        this.context = context;
        this.itemManger = itemManger;
        view = View.inflate(context, R.layout.fragment_work_include_3, null);
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.grid_layout);
        titleView.setText(modulName);
        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ItemAdapter(modulName);
        gridView.setAdapter(adapter);

    }

    public View getView() {
        return view;
    }

    public void notifyDataChanged() {
        // With a count of 0 the section is set to GONE and no redraw is requested; a later call
        // with items makes it visible and redraws it.
        if (adapter.getCount() > 0) {
            view.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            view.setVisibility(View.GONE);
        }

    }


    private class ItemAdapter extends BaseAdapter {

        private String modulName;

        private ItemAdapter(String modulName) {
            this.modulName = modulName;
        }

        @Override
        public int getCount() {
            // The count is read from the manager on every call, so it changes as soon as the
            // manager's show data changes.
            return itemManger.getItemShowSize(modulName);
        }

        @Override
        public Object getItem(int position) {
            // Returns null; rows are resolved from the position in getView instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled cells through the ViewHolder tag, so the child views are looked up
            // only when a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.fragment_work_griditem, null);
                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
                holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The item is looked up by module name and position on each bind, so a reused cell
            // shows the item now at that position.
            WorkItemManger.ItemId itemId = itemManger.getItemId(modulName, position);
            WorkModulDataManger.ItemData itemData = itemManger.getItemData(itemId);
            holder.item_text.setText(itemData.getText());
            holder.item_img.setImageResource(itemData.getDrawable());
            // A new listener is set on every bind, so a recycled cell opens its current item
            // rather than the item it showed before.
            holder.item_layout.setOnClickListener(new WorkListener(itemId));
            return convertView;
        }

        class ViewHolder{
            TextView item_text;
            LinearLayout item_layout;
            ImageView item_img;
        }

        class WorkListener implements View.OnClickListener{

            private WorkItemManger.ItemId itemId;

            public WorkListener(WorkItemManger.ItemId itemId){
                this.itemId = itemId;
            }

            @Override
            public void onClick(View v) {
                itemManger.onGotoActivity(itemId);
            }
        }

    }
}
