/* Stand-in server (stubs/server): the one place handler groups are registered, one line each. */
package stubserver;

final class Handlers {

    static final HandlerGroup[] GROUPS = {
        new LoginHandlers(),
        new CrmBusinessHandlers(),
        new StarHandlers(),
        new MgrHandlers(),
        new ContractHandlers(),
        new LocSignHandlers(),
        new ApplyHandlers(),
        new FunnelHandlers(),
        new SaleRecordHandlers(),
        new FollowHandlers(),
    };

    private Handlers() {
    }
}
