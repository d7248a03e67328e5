package common;

/**
 * Hears the game socket (SocketClient): 1 connected, 2 connect failed, 3 a message (data is its JSON text),
 * 4 disconnected or reconnect failed, 5 reconnected.
 */
public interface MessageListener
{
	/**
	 * Every socket event comes through this one method; type picks the meaning.
	 */
	void onServerEvent(int type, String data);
}
