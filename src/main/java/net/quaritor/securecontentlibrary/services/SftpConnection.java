/*
 * Opens an SFTP channel to a server and uploads local files over it. connect builds a JSch session
 * through the Commons VFS SftpClientFactory, opens an sftp channel on it and reports whether that
 * channel is connected; upload writes through that stored channel, so a successful connect must
 * come first. disconnect ends both and clears the channel, which connect also does to drop an
 * earlier connection.
 */
package net.quaritor.securecontentlibrary.services;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpClientFactory;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class SftpConnection {
    // Channel type
    public static final String PROTOCOL                = "sftp";
    // host key verification
    public static final String STRICT_HOST_KEY_CHECKING = "no";
    /**
     * Keeps the last session object; disconnect ends it but does not clear this field.
     */
    private Session session;

    private ChannelSftp channel = null;

    // Connect to SFTP server with given parameters
    public boolean connect(String host, String username, String password, int port) throws JSchException {
        // If we already have a connection then disconnect first
        if (channel != null) {
            disconnect();
        }

        // Start setting up options
        FileSystemOptions opts = new FileSystemOptions();

        try {
            // Host keys are not verified
            SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(opts, STRICT_HOST_KEY_CHECKING);

            // A null username or password throws NullPointerException here, from toCharArray,
            // before any connection is tried.
            session = SftpClientFactory.createConnection(host,
                                                         port,
                                                         username.toCharArray(),
                                                         password.toCharArray(),
                                                         opts);

            Channel sftpChannel = session.openChannel(PROTOCOL);
            sftpChannel.connect();
            channel = (ChannelSftp) sftpChannel;

        } catch(FileSystemException io){
            // The channel stays null in this case, so connect returns false instead of throwing.
            io.printStackTrace();
        } catch(JSchException e){
            // Closes whatever was opened before the JSchException is passed on to the caller.
            disconnect();
            throw e;
        }

        return (channel != null && channel.isConnected());
    }

    // Disconnect from SFTP server if we have an active channel
    public void disconnect(){
        if(channel != null)
            channel.exit();

        if(session != null)
            session.disconnect();

        channel = null;
    }

    /**
     * Returns false when the SFTP put fails; a local file that cannot be opened or a failed close
     * surfaces as IOException, and once opened the stream is closed on every path.
     */
    protected boolean upload(String localPath, String remotePath) throws IOException {
        FileInputStream in = new FileInputStream(localPath);
        try{
            channel.put(in, remotePath);
        } catch(SftpException e){
            e.printStackTrace();
            return false;
        }finally{
            in.close();
        }
        return true;
    }
}
