/*
 * Keeps a connection to the local Discord IPC endpoint alive on a daemon worker thread. run loops
 * while running: it opens a connection, sends the handshake and the activity, and starts a refresh
 * thread that resends the activity every 30 seconds. It then reads frames until the peer closes or
 * an error occurs, waits 15 seconds and tries again. stop, called from another thread, clears the
 * flag, clears the activity, closes the shared connection and interrupts the worker. Writes from
 * the worker, the refresher and stop are serialized by the connection's synchronized writeFrame.
 */
package fr.zalvilio.helloworld.client.rpc.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public final class DiscordIpcClient {
    private static final long RECONNECT_DELAY_MILLIS = 15_000L;
    private static final long ACTIVITY_REFRESH_MILLIS = 30_000L;

    private final String clientId;
    private final DiscordActivity activity;
    private final Logger logger;
    /**
     * Lets start and stop each run their body only once per state change, and is the loop
     * condition checked by the worker, the reader and the refresher.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Published by the worker so that stop, on another thread, can reach the open connection; null
     * between attempts.
     */
    private volatile DiscordIpcConnection connection;
    /**
     * Only replies that carry this nonce are logged as an accepted activity; the nonce sent by
     * clearActivity is never stored here.
     */
    private volatile String lastActivityNonce;
    private Thread worker;
    /**
     * These two flags are read and written only on the worker thread, in logConnectionFailure and
     * handlePayload.
     */
    private boolean missingDiscordLogged;
    private boolean activityAcceptedLogged;

    public DiscordIpcClient(String clientId, DiscordActivity activity, Logger logger) {
        this.clientId = clientId;
        this.activity = activity;
        this.logger = logger;
    }

    public void start() {
        // Only the first of repeated start calls creates a worker; a call while already running
        // returns at once.
        if (!this.running.compareAndSet(false, true)) {
            return;
        }

        this.worker = new Thread(this::run, "Sanctuary Discord RPC");
        // A daemon thread does not keep the JVM alive at exit.
        this.worker.setDaemon(true);
        this.worker.start();
    }

    public void stop() {
        if (!this.running.compareAndSet(true, false)) {
            return;
        }

        // The volatile field is read once into a local because the worker sets it to null when its
        // attempt ends.
        DiscordIpcConnection activeConnection = this.connection;
        if (activeConnection != null) {
            try {
                // The clear is sent while the channel is still open; a failure is only logged at
                // debug level because shutdown continues either way.
                clearActivity(activeConnection);
            } catch (IOException exception) {
                this.logger.debug("Impossible d'effacer la presence Discord.", exception);
            }

            try {
                // Closing the channel makes a read blocked on it in the worker end with an
                // exception, which ends readLoop.
                activeConnection.close();
            } catch (IOException exception) {
                this.logger.debug("Impossible de fermer la connexion Discord IPC.", exception);
            }
        }

        Thread activeWorker = this.worker;
        if (activeWorker != null) {
            // The interrupt wakes the worker if it is sleeping before a reconnect.
            activeWorker.interrupt();
        }
    }

    private void run() {
        while (this.running.get()) {
            // try-with-resources closes the connection of each attempt even when the handshake or
            // the read loop throws.
            try (DiscordIpcConnection activeConnection = DiscordIpcConnection.open()) {
                this.connection = activeConnection;
                handshake(activeConnection);
                setActivity(activeConnection);
                // Resets the one-time warning so that a later loss of Discord is reported at warn
                // level again.
                this.missingDiscordLogged = false;
                this.logger.info("Presence Discord Sanctuary active via {}.", activeConnection.endpoint());
                // Each connection gets its own flag, so this attempt's refresher can be stopped
                // without touching running.
                AtomicBoolean refreshRunning = new AtomicBoolean(true);
                Thread refreshWorker = startRefreshWorker(activeConnection, refreshRunning);

                try {
                    readLoop(activeConnection);
                } finally {
                    // Stops the refresher before the connection is closed; the interrupt cuts its
                    // 30-second sleep short.
                    refreshRunning.set(false);
                    refreshWorker.interrupt();
                }
            } catch (IOException exception) {
                logConnectionFailure(exception);
            } finally {
                this.connection = null;
            }

            // Runs after every attempt, including a clean close by Discord, so retries come at
            // most every 15 seconds.
            sleepBeforeReconnect();
        }
    }

    private void handshake(DiscordIpcConnection activeConnection) throws IOException {
        JsonObject payload = new JsonObject();
        payload.addProperty("v", 1);
        payload.addProperty("client_id", this.clientId);
        activeConnection.writeFrame(DiscordIpcConnection.OPCODE_HANDSHAKE, payload);
    }

    private void setActivity(DiscordIpcConnection activeConnection) throws IOException {
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", this.activity.toJson());

        JsonObject payload = new JsonObject();
        payload.addProperty("cmd", "SET_ACTIVITY");
        payload.add("args", args);
        String nonce = UUID.randomUUID().toString();
        payload.addProperty("nonce", nonce);
        // Stored before the frame is written so that a fast reply read on the worker thread
        // already matches.
        this.lastActivityNonce = nonce;
        activeConnection.writeFrame(DiscordIpcConnection.OPCODE_FRAME, payload);
    }

    /**
     * Used only by stop; its fresh nonce is not kept in lastActivityNonce, so a reply to it is not
     * logged as a confirmation.
     */
    private void clearActivity(DiscordIpcConnection activeConnection) throws IOException {
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", null);

        JsonObject payload = new JsonObject();
        payload.addProperty("cmd", "SET_ACTIVITY");
        payload.add("args", args);
        payload.addProperty("nonce", UUID.randomUUID().toString());
        activeConnection.writeFrame(DiscordIpcConnection.OPCODE_FRAME, payload);
    }

    private void readLoop(DiscordIpcConnection activeConnection) throws IOException {
        while (this.running.get()) {
            DiscordIpcConnection.IpcFrame frame = activeConnection.readFrame();
            // null means the stream ended before a full frame arrived; either case returns so that
            // run can reconnect after the delay.
            if (frame == null || frame.opcode() == DiscordIpcConnection.OPCODE_CLOSE) {
                return;
            }
            if (frame.opcode() == DiscordIpcConnection.OPCODE_PING) {
                // The ping payload is echoed back unchanged as a pong.
                activeConnection.writeFrame(DiscordIpcConnection.OPCODE_PONG, frame.payload());
            } else if (frame.opcode() == DiscordIpcConnection.OPCODE_FRAME) {
                handlePayload(frame.payload());
            }
        }
    }

    private Thread startRefreshWorker(DiscordIpcConnection activeConnection, AtomicBoolean refreshRunning) {
        Thread refreshWorker = new Thread(() -> {
            // Both flags are checked again after the sleep, so no write is attempted on a
            // connection that ended during the 30-second wait.
            while (this.running.get() && refreshRunning.get()) {
                try {
                    Thread.sleep(ACTIVITY_REFRESH_MILLIS);
                    if (this.running.get() && refreshRunning.get()) {
                        setActivity(activeConnection);
                    }
                } catch (InterruptedException exception) {
                    // The interrupt comes from run after it has cleared refreshRunning, so the
                    // loop condition then ends the thread.
                    Thread.currentThread().interrupt();
                } catch (IOException exception) {
                    this.logger.debug("Impossible de rafraichir la presence Discord.", exception);
                    // A write failure ends this refresher only; the reader is left to notice the
                    // broken connection and trigger a reconnect.
                    refreshRunning.set(false);
                }
            }
        }, "Sanctuary Discord RPC refresh");
        refreshWorker.setDaemon(true);
        refreshWorker.start();
        return refreshWorker;
    }

    private void handlePayload(String payload) {
        try {
            // A payload that is not valid JSON, or not an object, throws a RuntimeException that
            // is caught below and logged at debug level.
            JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
            String command = stringMember(json, "cmd");
            String event = stringMember(json, "evt");
            String nonce = stringMember(json, "nonce");

            if ("ERROR".equals(command)) {
                JsonObject data = objectMember(json, "data");
                // Falls back to the raw payload when data or its message is missing.
                String message = data == null ? payload : stringMember(data, "message");
                this.logger.warn("Discord RPC a renvoye une erreur: {}", message == null ? payload : message);
            } else if ("DISPATCH".equals(command) && "READY".equals(event)) {
                this.logger.debug("Discord RPC pret.");
            } else if ("SET_ACTIVITY".equals(command) && nonce != null && nonce.equals(this.lastActivityNonce)) {
                logActivityAccepted(json);
            }
        } catch (RuntimeException exception) {
            this.logger.debug("Payload Discord RPC ignore.", exception);
        }
    }

    private void logActivityAccepted(JsonObject payload) {
        // Only the first confirmation is logged at info with name, details and state; later
        // refreshes, one every 30 seconds, go to debug.
        if (this.activityAcceptedLogged) {
            this.logger.debug("Discord RPC confirme le rafraichissement de l'activite.");
            return;
        }

        JsonObject data = objectMember(payload, "data");
        String name = data == null ? null : stringMember(data, "name");
        String details = data == null ? null : stringMember(data, "details");
        String state = data == null ? null : stringMember(data, "state");
        this.logger.info(
                "Discord RPC confirme l'activite: name={}, details={}, state={}.",
                name == null ? "?" : name,
                details == null ? "?" : details,
                state == null ? "?" : state
        );
        this.activityAcceptedLogged = true;
    }

    private void logConnectionFailure(IOException exception) {
        // Failures caused by stop closing the connection are not logged.
        if (!this.running.get()) {
            return;
        }
        // The first failure in a row is a warning carrying only the message; repeats go to debug
        // until a successful connection resets the flag.
        if (!this.missingDiscordLogged) {
            this.logger.warn(exception.getMessage());
            this.missingDiscordLogged = true;
        } else {
            this.logger.debug("Reconnexion Discord RPC en attente.", exception);
        }
    }

    private void sleepBeforeReconnect() {
        // The sleep is skipped when stopping, so the loop exits at once.
        if (!this.running.get()) {
            return;
        }

        try {
            Thread.sleep(RECONNECT_DELAY_MILLIS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns null when the member is absent or is not an object, so callers need only a null
     * check.
     */
    private static JsonObject objectMember(JsonObject json, String memberName) {
        JsonElement element = json.get(memberName);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Returns null when the member is absent or not a primitive; a number primitive comes back as
     * its text.
     */
    private static String stringMember(JsonObject json, String memberName) {
        JsonElement element = json.get(memberName);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
