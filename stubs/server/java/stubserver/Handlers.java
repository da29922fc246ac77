/* Stand-in server (stubs/server): the one place handler groups are registered, one line each. */
package stubserver;

final class Handlers {

    static final HandlerGroup[] GROUPS = {
        new LoginHandlers(),
        new CrmBusinessHandlers(),
        new MgrHandlers(),
        new ContractHandlers(),
        new FollowHandlers(),
    };

    private Handlers() {
    }
}
