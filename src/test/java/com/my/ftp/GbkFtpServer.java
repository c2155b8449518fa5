/*
 * Test host: a MockFtpServer FakeFtpServer on loopback that, like the app's FTP servers, takes and
 * lists file names as raw GBK bytes. Names in its file system are those bytes as ISO-8859-1 chars
 * (see gbk()); the control channel and LIST are made byte-transparent around the server's
 * platform-charset reader and listing.
 */
package com.my.ftp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.ListCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class GbkFtpServer extends FakeFtpServer {
	public final UnixFakeFileSystem fs = new UnixFakeFileSystem();

	public GbkFtpServer(int port) {
		setServerControlPort(port);
		setSystemName("UNIX");
		fs.add(new DirectoryEntry("/"));
		setFileSystem(fs);
		addUserAccount(new UserAccount("user", "pw", "/"));
		serverSocketFactory = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress()) {
			@Override
			public Socket accept() throws IOException {
				Socket s = new Socket() {
					@Override
					public InputStream getInputStream() throws IOException {
						return new FilterInputStream(super.getInputStream()) {
							@Override
							public int read(byte[] b, int off, int len) throws IOException {
								byte[] raw = new byte[Math.max(1, len / 2)];
								int n = in.read(raw);
								if (n < 0) return -1;
								byte[] u = new String(raw, 0, n, StandardCharsets.ISO_8859_1).getBytes(Charset.defaultCharset());
								System.arraycopy(u, 0, b, off, u.length);
								return u.length;
							}
						};
					}
				};
				implAccept(s);
				return s;
			}
		};
		setCommandHandler("LIST", new ListCommandHandler() {
			@Override
			protected void handle(Command command, Session session) {
				super.handle(command, (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class[] { Session.class }, (p, m, a) -> {
					if (m.getName().equals("sendData")) {
						byte[] b = new String((byte[]) a[0], Charset.defaultCharset()).getBytes(StandardCharsets.ISO_8859_1);
						session.sendData(b, b.length);
						return null;
					}
					return m.invoke(session, a);
				}));
			}
		});
		start();
	}

	//服务器上的名字: GBK字节
	public static String gbk(String path) {
		return new String(path.getBytes(Charset.forName("GBK")), StandardCharsets.ISO_8859_1);
	}

	public void put(String path, byte[] data) {
		FileEntry f = new FileEntry(gbk(path));
		f.setContents(data);
		fs.add(f);
	}

	public byte[] get(String path) throws IOException {
		FileEntry f = (FileEntry) fs.getEntry(gbk(path));
		return f == null ? null : f.createInputStream().readAllBytes();
	}
}
