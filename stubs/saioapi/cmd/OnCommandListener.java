// Stand-in for the terminal maker's device SDK (not served by any registry): the callback through
// which CmdAPI hands the PIN pad's frames to its caller.
package saioapi.cmd;

public interface OnCommandListener {
    void onData(int command, int length, byte[] data);
}
