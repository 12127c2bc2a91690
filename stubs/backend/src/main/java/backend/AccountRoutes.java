package backend;

/** Accounts and the user: register, log in, tokens, log out, passwords, the profile. */
final class AccountRoutes implements BackendServer.Routes {
    @Override
    public void register(BackendServer.Router router, State state) {
    }
}
