/*
 * Holds one instance of each shared data holder for the whole process, reached through getters on
 * the application object. The plain holders are built as fields. The SQLite helper, the
 * connection, the screen tracker and the TCP manager are built in onCreate, so their getters
 * return null before it runs. Two time helpers give device seconds and server-corrected seconds.
 */
package org.talbenor.data;

import android.app.Application;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.net.TcpManager;

import org.talbenor.sql.SQLiteHelper;

/**
 * The application: one long-lived instance of every shared holder. ClientAPI exists before the
 * TcpManager, and the TcpManager is built in onCreate, once the base context is attached.
 */
public class TeamApplication extends Application {

	private ClientAPI mClientAPI = new ClientAPI();
	private TcpManager mTcpManager;
	private SQLiteHelper mSQLiteHelper;
	private ExitOrAnnul mExitOrAnnul;
	private Connection mConnection;

	private final UserInfo mUserInfo = new UserInfo();
	private final LoginItem mLoginItem = new LoginItem();
	private final DepartData mDepartData = new DepartData();
	private final CustomerData mCustomerData = new CustomerData();
	private final ApplyData mApplyData = new ApplyData();
	private final GroupData mGroupData = new GroupData();
	private final ReportDataManger mReportDataManger = new ReportDataManger();
	private final NbPulsTipsDataManager mNbPulsTipsDataManager = new NbPulsTipsDataManager();
	private final HelpInfo mHelpInfo = new HelpInfo();
	private final LastVersionInfo mLastVersionInfo = new LastVersionInfo();

	@Override
	public void onCreate() {
		super.onCreate();
		// The SQLite helper gets the application context here, once the framework has called
		// onCreate.
		mSQLiteHelper = new SQLiteHelper(this);
		mConnection = new Connection(this);
		mExitOrAnnul = new ExitOrAnnul(this);
		// Registered here, so ExitOrAnnul sees every screen created afterwards and can close them
		// all when the session is torn down.
		registerActivityLifecycleCallbacks(mExitOrAnnul);
		mTcpManager = new TcpManager(this);
	}

	public ClientAPI getClientAPI() {
		return mClientAPI;
	}

	public TcpManager getTcpManager() {
		return mTcpManager;
	}

	public SQLiteHelper getSQLiteHelper() {
		return mSQLiteHelper;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public LoginItem getLoginItem() {
		return mLoginItem;
	}

	public DepartData getDepartData() {
		return mDepartData;
	}

	public CustomerData getCustomerData() {
		return mCustomerData;
	}

	public ApplyData getApplyData() {
		return mApplyData;
	}

	public GroupData getGroupData() {
		return mGroupData;
	}

	public ReportDataManger getReportDataManger() {
		return mReportDataManger;
	}

	public NbPulsTipsDataManager getNbPulsTipsDataManager() {
		return mNbPulsTipsDataManager;
	}

	public ExitOrAnnul getExitOrAnnul() {
		return mExitOrAnnul;
	}

	public Connection getConnection() {
		return mConnection;
	}

	public HelpInfo getHelpInfo() {
		return mHelpInfo;
	}

	public LastVersionInfo getLastVersionInfo() {
		return mLastVersionInfo;
	}

	/**
	 * Current time in seconds, corrected by the server time of reply 97.
	 */
	public int getCurrSystermTime() {
		// Adds the stored server-minus-device difference. Device time 1000 s with a difference of
		// 30 gives 1030, and a negative difference pulls the result back. The long sum is narrowed
		// to int.
		return (int) (getSystermTime() + mUserInfo.getTime_difference());
	}

	/**
	 * Device time in seconds.
	 */
	public long getSystermTime() {
		// Integer division drops the milliseconds: 1,500,999 ms gives 1500 s.
		return System.currentTimeMillis() / 1000L;
	}
}
