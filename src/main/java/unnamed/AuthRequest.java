/*
 * A package-private request type built from a connect task and two strings.
 */
package unnamed;

final class AuthRequest {

    public AuthRequest(ConnectTask connectTask, String first, String second) {

    }
}
