/* Stand-in server (stubs/server): a set of handlers one area registers (listed in Handlers.GROUPS). */
package stubserver;

public interface HandlerGroup {
    /** Calls {@code r.on(id, handler)} for each request id of the area. */
    void register(Registry r);

    /** Request id -> handler; a later registration of the same id replaces the earlier one. */
    interface Registry {
        void on(int id, Handler handler);
    }
}
