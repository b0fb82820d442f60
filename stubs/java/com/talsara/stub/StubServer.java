package com.talsara.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * STAND-IN for the TalsaRa servers (FPS, pre-FPS, MDM, ePost, ... daemons), which are the maker's and not here.
 *
 * One StubServer listens on one loopback port and plays one server role, as the separate real servers do:
 * the role fixes the header size its clients use (4096, 1024 or 256 bytes) and which exchange a shared
 * signal id means there. A role is the class com.talsara.stub.&lt;Name&gt;Role (a StubRole). Where one real server
 * answers several exchanges on one port, roles are joined with '+' (all with the same header size); the first
 * header read picks the role that handles its signal id.
 *
 * Run: java com.talsara.stub.StubServer [port=Role ...]
 * Without arguments the ports and roles come from stubs/stub-server.properties (port=Role lines),
 * or from the file named by -Dstub.settings. Stored files go under -Dstub.dir (default target/stub-data).
 */
public class StubServer implements Runnable {

	private final ServerSocket socketServer;
	private final StubRole[] aRoles;
	private volatile boolean bRunning = true;

	private StubServer(int iPort, StubRole[] aRoles) throws IOException {
		this.aRoles = aRoles;
		this.socketServer = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
	}

	/** starts a server for the role ("Name" or "Name+Name") on the port (0 = any free port) in a background thread */
	public static StubServer start(int iPort, String strRole) throws IOException {
		String[] astrNames = strRole.split("\\+");
		StubRole[] aRoles = new StubRole[astrNames.length];
		for (int i = 0; i < astrNames.length; i++) aRoles[i] = makeRole(astrNames[i].trim());
		StubServer server = new StubServer(iPort, aRoles);
		Thread thread = new Thread(server, "stub-" + strRole + "-" + server.getPort());
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	static StubRole makeRole(String strRole) {
		try {
			return (StubRole)Class.forName("com.talsara.stub." + strRole + "Role").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("unknown stub role: " + strRole, e);
		}
	}

	public int getPort() {
		return socketServer.getLocalPort();
	}

	public void stop() {
		bRunning = false;
		try { socketServer.close(); } catch (IOException e) { }
	}

	public void run() {
		while (bRunning) {
			final Socket socket;
			try {
				socket = socketServer.accept();
			} catch (IOException e) {
				break;
			}
			Thread worker = new Thread(() -> {
				try (StubExchange exchange = new StubExchange(socket, aRoles[0].headerSize())) {
					exchange.readHeader();
					for (StubRole role : aRoles) {
						if (role.handles(exchange.iSig)) {
							role.serve(exchange);
							return;
						}
					}
					System.err.println("[stub] no role for signal 0x" + Integer.toHexString(exchange.iSig));
				} catch (Exception e) {
					System.err.println("[stub " + aRoles[0].getClass().getSimpleName() + "] " + e);
				}
			});
			worker.setDaemon(true);
			worker.start();
		}
	}

	/** the folder where roles keep what they store */
	public static File dataDir() {
		File dir = new File(System.getProperty("stub.dir", "target/stub-data"));
		dir.mkdirs();
		return dir;
	}

	public static void main(String[] args) throws Exception {
		Map<Integer, String> mapRoles = new TreeMap<>();
		if (args.length > 0) {
			for (String strArg : args) {
				String[] astr = strArg.split("=", 2);
				mapRoles.put(Integer.parseInt(astr[0].trim()), astr[1].trim());
			}
		} else {
			Properties prop = new Properties();
			String strSettings = System.getProperty("stub.settings", "stubs/stub-server.properties");
			try (InputStream in = new FileInputStream(strSettings)) {
				prop.load(in);
			}
			for (String strKey : prop.stringPropertyNames()) {
				mapRoles.put(Integer.parseInt(strKey.trim()), prop.getProperty(strKey).trim());
			}
		}
		List<StubServer> listServers = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : mapRoles.entrySet()) {
			listServers.add(start(entry.getKey(), entry.getValue()));
			System.out.println("TalsaRa stand-in: " + entry.getValue() + " on 127.0.0.1:" + entry.getKey());
		}
		System.out.println("TalsaRa stand-in: data in " + dataDir().getAbsolutePath() + " (Ctrl-C stops)");
		Thread.currentThread().join();
	}
}
