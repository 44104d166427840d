/*
 * The SMB server of the tests and the starter: Debian's Samba (package samba, which .ci/run installs),
 * started on loopback (127.0.0.1) on a free port with a configuration of its own in a working folder.
 * It serves one share, "docs", over a folder of real files, to one user with a password; SMB1 (NT1)
 * is allowed, as the app's SMB client (jcifs) speaks it. Samba needs a system account for its user,
 * so the user is added as a system user without a home or shell when it is missing (the tests run as
 * root). url() is the share's URL, smb://127.0.0.1:PORT/docs.
 */
package stubs.smb;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SambaServer {

    private final Process process;
    private final int port;

    private SambaServer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /**
     * Serves the folder as the share "docs" to the user, then waits until the server answers.
     */
    public static SambaServer start(File share, File work, String user, String password) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String[] folders = {"private", "lock", "state", "cache", "pid", "log"};
        for (String folder : folders) {
            new File(work, folder).mkdirs();
        }
        File config = new File(work, "smb.conf");
        Files.write(config.toPath(), ("[global]\n"
                + "server role = standalone server\n"
                + "server min protocol = NT1\n"
                + "smb ports = " + port + "\n"
                + "interfaces = lo\n"
                + "bind interfaces only = yes\n"
                + "disable netbios = yes\n"
                + "private dir = " + work + "/private\n"
                + "lock directory = " + work + "/lock\n"
                + "state directory = " + work + "/state\n"
                + "cache directory = " + work + "/cache\n"
                + "pid directory = " + work + "/pid\n"
                + "ncalrpc dir = " + work + "/state/ncalrpc\n"
                + "log file = " + work + "/log/log.%m\n"
                + "passdb backend = tdbsam:" + work + "/private/passdb.tdb\n"
                + "load printers = no\n"
                + "printcap name = /dev/null\n"
                + "disable spoolss = yes\n"
                + "[docs]\n"
                + "path = " + share.getAbsolutePath() + "\n"
                + "read only = no\n"
                + "force user = root\n").getBytes(StandardCharsets.UTF_8));
        if (run("id", "-u", user) != 0) {
            check(run("useradd", "--no-create-home", "--shell", "/usr/sbin/nologin", user), "useradd");
        }
        Process account = new ProcessBuilder("pdbedit", "-s", config.getPath(), "-a", "-u", user, "-t")
                .redirectErrorStream(true).redirectOutput(new File(work, "pdbedit.log")).start();
        account.getOutputStream().write((password + "\n" + password + "\n").getBytes(StandardCharsets.UTF_8));
        account.getOutputStream().close();
        check(account.waitFor(), "pdbedit");
        Process smbd = new ProcessBuilder("smbd", "--foreground", "-s", config.getPath())
                .redirectErrorStream(true).redirectOutput(new File(work, "smbd.log")).start();
        SambaServer server = new SambaServer(smbd, port);
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return server;
            } catch (IOException e) {
                if (!smbd.isAlive() || System.currentTimeMillis() > deadline) {
                    server.stop();
                    throw new IOException("smbd did not start, see " + new File(work, "smbd.log"), e);
                }
                Thread.sleep(100);
            }
        }
    }

    private static int run(String... command) throws Exception {
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private static void check(int exitCode, String command) throws IOException {
        if (exitCode != 0) {
            throw new IOException(command + " failed with exit code " + exitCode);
        }
    }

    public String url() {
        return "smb://127.0.0.1:" + port + "/docs";
    }

    /**
     * Ends the server and the processes it started for its connections.
     */
    public void stop() {
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }
}
