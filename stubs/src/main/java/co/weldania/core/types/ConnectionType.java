// Stand-in for co.weldania.core.types.ConnectionType of the chat library that can't be had.
package co.weldania.core.types;

public enum ConnectionType {
    Contact
}
