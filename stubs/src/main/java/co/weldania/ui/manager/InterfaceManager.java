// Stand-in for co.weldania.ui.manager.InterfaceManager of the chat library's UI, which can't be
// had: holds the interface adapter that opens the chat screen.
package co.weldania.ui.manager;

public class InterfaceManager {

    private static final InterfaceManager instance = new InterfaceManager();

    public InterfaceAdapter a = new InterfaceAdapter();

    public static InterfaceManager shared() {
        return instance;
    }
}
