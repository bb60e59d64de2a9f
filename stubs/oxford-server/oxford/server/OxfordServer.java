package oxford.server;

import ams.cleaning.oxford.genresponses.DeficienciesResponse;
import ams.cleaning.oxford.genresponses.EquipmentsResponse;
import ams.cleaning.oxford.genresponses.HhConfigResponse;
import ams.cleaning.oxford.genresponses.LocationsResponse;
import ams.cleaning.oxford.genresponses.Response;
import ams.cleaning.oxford.genresponses.ResponseCode;
import ams.cleaning.oxford.genresponses.TasksResponse;
import ams.cleaning.oxford.genresponses.UserResponse;
import ams.gaf.oxford.common.generated.*;
import ams.gaf.oxford.common.model.generated.*;
import ams.gelato.ByteConversion;
import ams.gelato.types.Guid;
import ams.gelato.client.pal.implementation.PlatformBootstrap;
import aw.cello.foundation.workflow.mvvm.ObservableList;
import unnamed.Compressor;
import unnamed.Message;
import unnamed.TripleDesCipher;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the remote OxfordServices server, which can't be had. It speaks the Gelato messaging
 * protocol of the client (unnamed.*) on 127.0.0.1: base port = queued uploads (u32 LE length + LNX(Message)
 * + terminator 00, acknowledged 55 AA), base+1 = synchronous calls (GGL Packet: token, device id, request DTO;
 * answered by a Packet holding the response DTO), base+2 = session channel (u8 length + AWD session packet;
 * an open is answered by the plain session info; then u32 LE length frames: 0 = beacon, else LNX(Message)).
 * Answers are computed from the data file (stubs/oxford-server/oxford-data.txt); what the Send* requests
 * deliver is printed and kept in {@link #delivered}.
 * Start: see README.md, "Stand-ins".
 */
public final class OxfordServer {
	public static final File DATA = new File("stubs/oxford-server/oxford-data.txt");
	private static final TripleDesCipher LNX = new TripleDesCipher("LNX", 2);
	private static final TripleDesCipher GGL = new TripleDesCipher("GGL", 2);
	private static final TripleDesCipher AWD = new TripleDesCipher("AWD", 2);

	public final int basePort;
	private final int beaconSeconds;
	private final List<String[]> data = new ArrayList<String[]>();
	/** One line per delivered Send* request: method|user|location or equipment|ids|extra */
	public final List<String> delivered = new CopyOnWriteArrayList<String>();
	private final Map<String, Socket> sessions = new ConcurrentHashMap<String, Socket>();
	private final List<ServerSocket> listeners = new CopyOnWriteArrayList<ServerSocket>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private final List<Thread> listening = new CopyOnWriteArrayList<Thread>();
	private volatile boolean running;

	public OxfordServer(File dataFile, int basePort, int beaconSeconds) throws IOException {
		this.basePort = basePort;
		this.beaconSeconds = beaconSeconds;
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				data.add(line.split("\\|"));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7100;
		PlatformBootstrap.init();
		new OxfordServer(args.length > 1 ? new File(args[1]) : DATA, port, 120).start();
		System.out.println("OxfordServices stand-in on 127.0.0.1:" + port + "-" + (port + 2));
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * A base port whose three ports are free on 127.0.0.1, below the range the system hands to outgoing
	 * connections (a client's retry must not take the port of a server being restarted).
	 */
	public static int freeBasePort() throws IOException {
		java.util.Random random = new java.util.Random();
		for (int tries = 0; tries < 50; tries++) {
			int base = 20000 + random.nextInt(12000);
			try (ServerSocket a = new ServerSocket(base, 1, InetAddress.getLoopbackAddress());
					ServerSocket b = new ServerSocket(base + 1, 1, InetAddress.getLoopbackAddress());
					ServerSocket c = new ServerSocket(base + 2, 1, InetAddress.getLoopbackAddress())) {
				return base;
			} catch (IOException ex) {
				// taken, try another
			}
		}
		throw new IOException("No free ports");
	}

	public synchronized void start() throws IOException {
		running = true;
		listen(basePort, this::upload);
		listen(basePort + 1, this::sync);
		listen(basePort + 2, this::session);
		Thread beacon = new Thread(() -> {
			while (running) {
				for (Socket s : sessions.values()) {
					write(s, new byte[4]);
				}
				sleep(beaconSeconds * 500L);
			}
		}, "oxford-beacon");
		beacon.setDaemon(true);
		beacon.start();
	}

	/** Closes every port and connection, as a server that went away. */
	public synchronized void stop() {
		running = false;
		for (ServerSocket l : listeners) {
			close(l);
		}
		for (Socket s : sockets) {
			close(s);
		}
		// a port is free again only once the thread blocked in its accept() has left it
		for (Thread t : listening) {
			try {
				t.join(5000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		listening.clear();
		listeners.clear();
		sockets.clear();
		sessions.clear();
	}

	public boolean hasSession(String token) {
		return sessions.containsKey(token);
	}

	/** Pushes a message (type 100) for the handler to the session of the token; false if it has none. */
	public boolean push(String token, int handler, byte[] body) throws Exception {
		Socket s = sessions.get(token);
		if (s == null) {
			return false;
		}
		ByteBuffer m = ByteBuffer.allocate(18 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		m.put((byte) 3).putInt((int) (System.nanoTime() & 0x7FFFFFFF)).put((byte) 0).put((byte) handler);
		m.putInt((int) (System.currentTimeMillis() / 1000L - 1072936800L)).put((byte) 4).put((byte) 100);
		m.putShort((short) body.length).put(body);
		byte[] frame = LNX.encrypt(java.util.Arrays.copyOf(m.array(), m.position()));
		ByteBuffer out = ByteBuffer.allocate(4 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
		out.putInt(frame.length).put(frame);
		return write(s, out.array());
	}

	private interface Handler {
		void serve(Socket s, DataInputStream in, OutputStream out) throws Exception;
	}

	private void listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		listeners.add(server);
		Thread t = new Thread(() -> {
			while (running && !server.isClosed()) {
				try {
					Socket s = server.accept();
					sockets.add(s);
					Thread c = new Thread(() -> {
						try {
							handler.serve(s, new DataInputStream(s.getInputStream()), s.getOutputStream());
						} catch (Exception ex) {
							// connection ended
						} finally {
							sessions.values().remove(s);
							sockets.remove(s);
							close(s);
						}
					}, "oxford-conn-" + port);
					c.setDaemon(true);
					c.start();
				} catch (IOException ex) {
					// closed by stop()
				}
			}
		}, "oxford-listen-" + port);
		listening.add(t);
		t.setDaemon(true);
		t.start();
	}

	// Session channel: open (A5) answered by the session info, resume (5A), close (5A + close flag).
	private void session(Socket s, DataInputStream in, OutputStream out) throws Exception {
		while (true) {
			byte[] packet = new byte[in.readUnsignedByte()];
			in.readFully(packet);
			ByteBuffer b = ByteBuffer.wrap(AWD.decrypt(packet));
			int code = b.get() & 0xFF;
			boolean close = b.get() != 0;
			String token = text(b, b.get() & 0xFF);
			if (close) {
				sessions.remove(token);
				return;
			}
			if (code == 0xA5) {
				write(s, new byte[] { 3, 2, (byte) beaconSeconds, (byte) (beaconSeconds >> 8) });
			}
			sessions.put(token, s);
		}
	}

	// Synchronous call: a Packet of service 100 with token, device id and the request DTO.
	private void sync(Socket s, DataInputStream in, OutputStream out) throws Exception {
		int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
		if (length == 0xFFFF) {
			length = in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16;
		}
		byte[] packet = new byte[length];
		in.readFully(packet);
		ByteBuffer b = ByteBuffer.wrap(GGL.decrypt(packet)).order(ByteOrder.LITTLE_ENDIAN);
		b.get();
		int header = b.getInt();
		Object[] args = new Object[header & 0xFF];
		for (int i = 0; i < args.length; i++) {
			int tag = b.get();
			int size = tag == 7 ? ByteConversion.toUInt24LE(b) : tag == 0 ? 0 : ByteConversion.toUInt16LE(b);
			byte[] value = new byte[size];
			b.get(value);
			args[i] = tag == 6 ? new String(value, StandardCharsets.UTF_8) : value;
		}
		byte[] result = sessions.containsKey(args[0]) ? answer(Compressor.decompress((byte[]) args[2])) : null;
		ByteBuffer reply = ByteBuffer.allocate(result == null ? 5 : 9 + result.length).order(ByteOrder.LITTLE_ENDIAN);
		reply.put((byte) 2).putInt((header >> 16) << 16 | 1 << 8 | (result == null ? 0 : 1));
		if (result != null && result.length > 0xFFFF) {
			reply.put((byte) 7);
			ByteConversion.fromUInt24LE(result.length, reply);
		} else if (result != null) {
			reply.put((byte) 1);
			ByteConversion.fromUInt16LE(result.length, reply);
		}
		if (result != null) {
			reply.put(result);
		}
		byte[] data = GGL.encrypt(java.util.Arrays.copyOf(reply.array(), reply.position()));
		ByteBuffer framed = ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		if (data.length >= 0xFFFF) {
			framed.put((byte) 0xFF).put((byte) 0xFF);
			ByteConversion.fromUInt24LE(data.length, framed);
		} else {
			ByteConversion.fromUInt16LE(data.length, framed);
		}
		framed.put(data);
		out.write(framed.array(), 0, framed.position());
		out.flush();
	}

	// Queued upload: one message, acknowledged 55 AA once recorded.
	private void upload(Socket s, DataInputStream in, OutputStream out) throws Exception {
		byte[] head = new byte[4];
		in.readFully(head);
		byte[] data = new byte[(int) ByteConversion.toUInt32LE(ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN))];
		in.readFully(data);
		boolean ok = in.read() == 0;
		if (ok) {
			Message message = new Message(LNX.decrypt(data));
			answer(Compressor.decompress(message.getBody()));
		}
		out.write(ok ? new byte[] { 0x55, (byte) 0xAA } : new byte[] { 0, 0 });
		out.flush();
	}

	/** The response DTO for a request DTO; Send* requests are recorded. */
	byte[] answer(byte[] request) throws Exception {
		long id = ByteBuffer.wrap(request, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		Response ok = new Response(ResponseCode.OK);
		if (id == 110000006L) {
			String code = ((OxfordServices_GetUserInformationDTO) new OxfordServices_GetUserInformationDTO().deserialize(request)).getEmployeeCode();
			for (String[] u : rows("user")) {
				if (u[2].equalsIgnoreCase(code)) {
					String[] b = rows("building", 1, u[5]).get(0);
					OxfordBuilding building = new OxfordBuilding(b[2], b[3], b[4], b[5], b[6], new CelloDtoBase(new Guid(b[1])));
					return new UserResponse(new User(u[3], u[2], u[4], building, new CelloDtoBase(new Guid(u[1]))), ok).toByteArray();
				}
			}
			return new UserResponse(null, new Response(ResponseCode.NOT_FOUND)).toByteArray();
		} else if (id == 110000007L) {
			ObservableList<OxfordLocation> list = new ObservableList<OxfordLocation>();
			for (String[] r : rows("location", 3, building(new OxfordServices_GetAllLocationsByBuildingIDDTO().deserialize(request)))) {
				list.add(new OxfordLocation(r[2], new Guid(r[3]), new CelloDtoBase(new Guid(r[1]))));
			}
			return new LocationsResponse(list, ok).toByteArray();
		} else if (id == 110000011L) {
			ObservableList<OxfordEquipment> list = new ObservableList<OxfordEquipment>();
			for (String[] r : rows("equipment", 3, building(new OxfordServices_GetAllEquipmentsByBuildingIdDTO().deserialize(request)))) {
				list.add(new OxfordEquipment(r[2], new Guid(r[3]), new CelloDtoBase(new Guid(r[1]))));
			}
			return new EquipmentsResponse(list, ok).toByteArray();
		} else if (id == 110000003L) {
			ObservableList<OxfordTask> list = new ObservableList<OxfordTask>();
			for (String[] r : rows("task", 2, building(new OxfordServices_GetAllTasksByBuildingIdDTO().deserialize(request)))) {
				list.add(new OxfordTask(Integer.valueOf(r[3]), r[4], Integer.valueOf(r[5]), r[6], new CelloDtoBase(new Guid(r[1]))));
			}
			return new TasksResponse(list, ok).toByteArray();
		} else if (id == 110000005L) {
			ObservableList<OxfordDeficiency> list = new ObservableList<OxfordDeficiency>();
			for (String[] r : rows("deficiency", 2, building(new OxfordServices_GetAllDeficienciesByBuildingIdDTO().deserialize(request)))) {
				list.add(new OxfordDeficiency(Integer.valueOf(r[3]), r[4], Integer.valueOf(r[5]), new CelloDtoBase(new Guid(r[1]))));
			}
			return new DeficienciesResponse(list, ok).toByteArray();
		} else if (id == 110000008L) {
			String[] r = rows("hhconfig").get(0);
			return new HhConfigResponse(new HhConfig(Long.parseLong(r[2]), new CelloDtoBase(new Guid(r[1]))), ok).toByteArray();
		}
		record(id, request);
		return ok.toByteArray();
	}

	private void record(long id, byte[] request) throws Exception {
		String line;
		if (id == 110000001L || id == 110000002L) {
			OxfordServices_SendPatrolTasksDTO r = id == 110000001L
					? (OxfordServices_SendPatrolTasksDTO) new OxfordServices_SendPatrolTasksDTO().deserialize(request) : null;
			if (r != null) {
				line = "SendPatrolTasks|" + r.getUserName() + "|" + r.getLocationID() + "|" + r.getTaskIDs();
			} else {
				OxfordServices_SendExteriorTasksDTO e = (OxfordServices_SendExteriorTasksDTO) new OxfordServices_SendExteriorTasksDTO().deserialize(request);
				line = "SendExteriorTasks|" + e.getUserName() + "|" + e.getLocationID() + "|" + e.getTaskIDs();
			}
		} else if (id == 110000013L) {
			OxfordServices_SendSupervisorTasksV2DTO r = (OxfordServices_SendSupervisorTasksV2DTO) new OxfordServices_SendSupervisorTasksV2DTO().deserialize(request);
			line = "SendSupervisorTasksV2|" + r.getUserName() + "|" + r.getLocationID() + "|" + r.getTaskIDs() + "|" + r.getFieldServiceWorkOrderID();
		} else if (id == 110000014L) {
			OxfordServices_SendPictureDTO r = (OxfordServices_SendPictureDTO) new OxfordServices_SendPictureDTO().deserialize(request);
			line = "SendPicture||" + r.getFieldServiceWorkOrderID() + "||" + r.getPicture().length + " bytes";
		} else if (id == 110000012L) {
			OxfordServices_SendEquipmentInspectionDTO r = (OxfordServices_SendEquipmentInspectionDTO) new OxfordServices_SendEquipmentInspectionDTO().deserialize(request);
			line = "SendEquipmentInspection|" + r.getUserName() + "|" + r.getEquipID() + "|" + r.getInspections() + "|" + r.getOdometer() + " " + r.getComments();
		} else if (id == 110000009L) {
			OxfordServices_SendEndOfShiftDTO r = (OxfordServices_SendEndOfShiftDTO) new OxfordServices_SendEndOfShiftDTO().deserialize(request);
			line = "SendEndOfShift|" + r.getUserName();
		} else {
			line = "Unknown request " + id;
		}
		delivered.add(line);
		System.out.println("OxfordServices stand-in delivered: " + line);
	}

	private static String building(Object request) throws Exception {
		return String.valueOf(request.getClass().getMethod("getBuildingId").invoke(request));
	}

	private List<String[]> rows(String kind) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : data) {
			if (r[0].equals(kind)) {
				found.add(r);
			}
		}
		return found;
	}

	// rows of the kind whose column holds the building id
	private List<String[]> rows(String kind, int column, String building) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : rows(kind)) {
			if (r[column].equalsIgnoreCase(building)) {
				found.add(r);
			}
		}
		return found;
	}

	private static String text(ByteBuffer b, int length) {
		byte[] t = new byte[length];
		b.get(t);
		return new String(t, StandardCharsets.UTF_8);
	}

	private static boolean write(Socket s, byte[] data) {
		try {
			synchronized (s) {
				s.getOutputStream().write(data);
				s.getOutputStream().flush();
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			// stop
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException ex) {
			// already closed
		}
	}
}
