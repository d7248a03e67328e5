/*
 * Runs a TCP client that connects on a background thread, writes outgoing strings and reads back
 * JSON-array messages. It reports everything to a MessageListener through numbered onServerEvent
 * codes. connect and reconnect start a ConnectTask, which replaces the shared socket and reports 1
 * or 5 on success and 2 or 4 on failure. Each send starts a fresh SocketWriter thread, which
 * writes, interrupts itself and starts a SocketReader if none is alive, so reading begins only
 * after the first send. The reader gathers text until it parses as one JSON array and passes it on
 * as event 3; a read error calls disconnect, which reports event 4.
 */
package com.lanretia.quiz;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;

import common.MessageListener;

class SocketClient {
    /**
     * Timeout in milliseconds handed to Socket.connect; it is not final, so code in this package
     * or a subclass can change it before a ConnectTask runs.
     */
    protected static int CONNECT_TIMEOUT_MS = 4000;
    private SocketWriter writer;
    private Thread writerThread;
    private SocketReader reader;
    private Thread readerThread;
    private Socket socket = null;
    protected MessageListener listener = null;
    private long lastActivityTime = 0;
    /**
     * Set only by disconnect; while it is still 0, reconnect sees a gap far above 9000 ms and
     * reports event 2 instead of connecting.
     */
    private long disconnectTime = 0;
    private String host = "127.0.0.1";
    private int port = 33000;
    /**
     * Picks which event codes ConnectTask reports; only the constructor sets it false, so once
     * reconnect has run, later connect calls also report 5 or 4.
     */
    private boolean reconnecting = false;
    private boolean stopRequested = false;
    private boolean pong = false;
    public SocketClient(MessageListener listener) {
        this.listener = listener;

        this.reconnecting = false;

        this.stopRequested = false;
    }

    /**
     * Wraps the current socket in a new reader on its own thread; the writer thread calls this
     * after a write when no reader is alive.
     */
    private void startReader() {
        try {
            this.reader = new SocketReader(this.socket);

            this.readerThread = new Thread(this.reader);
            this.readerThread.start();

        } catch (Exception e) {
        }
    }

    private void startWriter() {
        try {
            this.writer = new SocketWriter(this.socket);

            this.writerThread = new Thread(this.writer);
            this.writerThread.start();

        } catch (Exception e) {
        }
    }

    /**
     * Interrupts the calling thread, not writerThread; SocketWriter.run calls it from its own
     * thread, so the writer's loop ends at its next check.
     */
    private void stopWriter() {
        try {
            if (this.writerThread != null) {
                Thread.currentThread().interrupt(); // stop this writer's thread
            }
        } catch (Exception e) {
        }
    }

    /**
     * Interrupting only sets flags and does not unblock a socket read; closing the socket, as
     * disconnect and close do next, is what ends a blocked reader.
     */
    private void stopThreads() {
        try {
            if (this.readerThread != null) {
                this.readerThread.interrupt(); //stop reader thread
            }

            if (this.writerThread != null) {
                this.writerThread.interrupt(); //stop writer thread
            }

        } catch (Exception e) {
        }
    }

    protected void requestStop() {

        this.stopRequested = true;
    }

    /**
     * The host is stored before the port is parsed, so a non-numeric port keeps the new host and
     * the old port, starts no attempt and reports no event.
     */
    protected void connect(String host, String port) {
        try {
            this.host = host;

            this.port = Integer.parseInt(port);

            Thread n = new Thread(new ConnectTask());
            n.start();

        } catch (Exception e) {
        }
    }

    protected void disconnect() {
        try {
            MessageListener listener = this.listener;

            this.disconnectTime = System.currentTimeMillis();

            stopThreads();

            // With no socket ever created this throws, the catch swallows it and event 4 is not
            // reported.
            this.socket.close();

            listener.onServerEvent(4, "");
        } catch (Exception e) {
        }
    }

    /**
     * Same teardown as disconnect without recording disconnectTime or notifying the listener, so
     * it opens no reconnect window.
     */
    protected void close() {
        try {
            stopThreads();
            this.socket.close();
        } catch (Exception e) {
        }
    }

    protected boolean isConnected() {
        return (this.socket != null && this.socket.isConnected() && !this.socket.isClosed());
    }

    protected void clearPong() {
        this.pong = false;
    }

    /**
     * True once a message has arrived since the last clearPong.
     */
    protected boolean hasPong() {
        return this.pong;
    }

    /**
     * Asks the server for the current player list (answered with a [2] message).
     */
    protected void requestPlayers() {
        send("2");
    }

    protected boolean isStopRequested() {
        return this.stopRequested;
    }

    /**
     * True only when the whole text parses as a JSON array, e.g. '[3,"a"' stays false until the
     * closing ']' arrives; text that is a JSON object never counts.
     */
    public boolean isCompleteJson(String data) {
        try {
            new JSONArray(data);
            return true;
        } catch (JSONException ex) {
            return false;
        }
    }

    protected void reconnect() {
        try {
            this.reconnecting = true;
            this.stopRequested = false;
            long time = System.currentTimeMillis();

            // reconnect only shortly after a disconnect
            if (time - this.disconnectTime < 9000) {
                // Example: disconnect at 100000 ms and reconnect at 105000 gives 5000 < 9000 and a
                // new attempt; at 112000 the gap is 12000 and event 2 is reported.
                Thread n = new Thread(new ConnectTask());
                n.start();
            } else {
                this.listener.onServerEvent(2, "");
            }

        } catch (Exception e) {
        }
    }

    public void send(String str) {
        try {
            // Data sent while not connected, including while a ConnectTask is still connecting, is
            // dropped without notice.
            if (isConnected() == false) {
                return;
            }

            // Each call builds a new writer and thread on the current socket; the data is queued
            // after the thread starts, and the writer loop waits for it.
            startWriter();
            this.writer.queueData(str.getBytes());

        } catch (Exception ex) {
        }
    }

    public class ConnectTask implements Runnable {

        protected void onConnectFailed() {
            if (SocketClient.this.reconnecting == true) {
                listener.onServerEvent(4, "");
            } else {
                listener.onServerEvent(2, "");
            }
        }

        protected void onConnected() {
            if (SocketClient.this.reconnecting == true) {
                listener.onServerEvent(5, "");
            } else {
                listener.onServerEvent(1, "");
            }
        }

        public void run() {
            InetAddress address = null;

            try {
                address = InetAddress.getByName(SocketClient.this.host);

                SocketClient.this.lastActivityTime = System.currentTimeMillis();

                // The new Socket replaces the shared field before connecting, so isConnected is
                // false until connect succeeds; lookup failures, refusals and timeouts all end in
                // onConnectFailed.
                SocketClient.this.socket = new Socket();
                SocketClient.this.socket.connect(new InetSocketAddress(address, SocketClient.this.port), SocketClient.CONNECT_TIMEOUT_MS);
                long time = System.currentTimeMillis();

                onConnected();

            } catch (Exception e) {

                onConnectFailed();
            }
        }
    }

    public class SocketWriter implements Runnable {
        // Volatile: set by the caller's thread and polled by the writer thread, data before next.
        volatile byte[] data;
        private OutputStream output;
        private volatile boolean next = false;

        public SocketWriter(Socket socket) {
            try {
                this.output = socket.getOutputStream();
            } catch (IOException ex) {
            }
        }

        public void queueData(byte[] data) {
            this.data = data;
            this.next = true;
        }

        public void run() {
            long time;
            // Spins on next without sleeping until data is queued, the thread is interrupted or
            // the socket closes.
            while (Thread.currentThread().isInterrupted() == false && isConnected()) {
                if (this.next) {
                    SocketClient.this.lastActivityTime = System.currentTimeMillis();
                    boolean alive = false;

                    try {
                        this.output.write(this.data, 0, this.data.length);
                        this.output.flush();

                    } catch (IOException ex) {
                    }

                    // A failed write is ignored and the flag and data are cleared either way, so
                    // the data is not retried.
                    this.next = false;
                    this.data = null;

                    time = System.currentTimeMillis();

                    SocketClient.this.stopWriter(); // stop writer
                    // A reader is started only if none is alive, so later sends reuse the running
                    // reader.
                    if (SocketClient.this.readerThread != null && SocketClient.this.readerThread.isAlive()) {
                        alive = true;
                    }

                    if (alive == false) {
                        SocketClient.this.startReader(); // start reader
                    }

                }
            }
        }
    }

    public class SocketReader implements Runnable {
        private Socket socket;
        private InputStreamReader input;

        public SocketReader(Socket socket) {
            try {
                this.socket = socket;
                // One buffered stream and decoder for all reads, so bytes read ahead of one message and a
                // character split between two reads are kept for the next read.
                this.input = new InputStreamReader(new BufferedInputStream(socket.getInputStream()));
            } catch (Exception ex) {
            }
        }

        public void run() {
            while (Thread.currentThread().isInterrupted() == false && isConnected()) {
                SocketClient.this.lastActivityTime = System.currentTimeMillis();

                try {
                    char[] buffer = new char[4096];

                    fullRead:
                    {
                        boolean complete = false;
                        StringBuilder completeData = new StringBuilder();
                        do {
                            // At end of stream read returns -1, so the String constructor throws
                            // and the catch calls disconnect, which closes the socket and ends
                            // this loop.
                            int size = this.input.read(buffer);
                            String raw = new String(buffer, 0, size);
                            completeData = completeData.append(raw);
                            complete = isCompleteJson(completeData.toString());

                        } while (complete == false);

                        String message = new String(completeData);
                        SocketClient.this.pong = true;
                        long time = System.currentTimeMillis();

                        // Event 3 carries the full JSON text and is delivered on this reader
                        // thread, not the UI thread.
                        listener.onServerEvent(3, message);

                    }

                } catch (Exception ex) {
                    SocketClient.this.disconnect();
                }

            }
        }
    }
}
