/*
 * Callbacks that TCPServer.sendEvent runs on every registered listener, on the raising thread. No
 * event code handled there reaches OnProductSelected.
 */
package drateza.tcp;

public interface VendingListener {

    public void OnClientConnected();

    public void OnClientDisconnected();

    public void OnMessageReceived(String message);

    public void OnCardReceived(String card, String pin);

    public void OnProductSelected(int product, String price);

    public void OnServerResponse(int response);

    public void OnSessionInit(int value);

    public void OnBoardInit();

    public void OnSellCancel(int reason);

}
