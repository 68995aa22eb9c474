// Stand-in for co.weldania.core.types.AccountDetails of the chat library that can't be had:
// what a sign-in or a registration sends.
package co.weldania.core.types;

public class AccountDetails {

    public enum Type {
        Username,
        Register
    }

    public Type type;
    public String username;
    public String password;
}
