// Stand-in for the terminal maker's device SDK (not served by any registry): the event callback
// that saioapi.comm.Com raises on its listener.
package saioapi;

public interface OnEventListener {
    void onEvent(int handle, int event);
}
