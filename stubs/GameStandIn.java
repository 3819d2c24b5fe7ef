/*
 * GameStandIn.java
 *
 * A plain stand-in for the racing game's UDP interface, not the game. It speaks the packet layouts
 * that TVsend writes and that TVget and TVcameratool read, so that TVmain and TVcameratool can be
 * started and used without the game. Cars only drive straight on at their speed.
 *
 * Start:  java stubs/GameStandIn.java [port]        (port 54321 unless given)
 * Then type commands, one a line, or pipe a file of them: see stubs/race.txt and the README.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GameStandIn {

	static final int NUM_NODES = 100;
	static final int FINISH_LINE_NODE = 10;
	static final double METRES_PER_NODE = 5;
	static final int UNITS_PER_METRE = 65536;

	static class Car {
		int plid;
		String user;
		String player;
		double x, y; // metres
		int direction; // 65536 to a full turn, 0 is +y
		int kmh;
		int startNode;
		double driven; // metres

		/**
		 * The node is counted only from the distance driven, 5 m a node from the start node and
		 * wrapping at 100, whatever path the car takes; the game gives the node of the track path
		 * the car is actually on.
		 */
		int node() {
			return (startNode + (int) (driven / METRES_PER_NODE)) % NUM_NODES;
		}
	}

	DatagramSocket socket;
	SocketAddress client;
	int isiFlags;
	int ackCount;

	String track = "AS5";
	int stateFlags = 1 | 512; // ISS_GAME and ISS_MULTI
	int viewPlayer;
	int camera;
	byte[] currentCamera = packet("CPP", 32);
	List<Car> cars = new ArrayList<Car>();

	GameStandIn(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		System.out.println("Game stand-in listening on 127.0.0.1:" + port);
		ByteBuffer cam = little(currentCamera);
		cam.putInt(12, 10 * UNITS_PER_METRE); // 10 m up
		cam.putFloat(24, 70);
		cam.putShort(30, (short) stateFlags);
	}

	static ByteBuffer little(byte[] buffer) {
		return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] packet(String header, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < 3; i++)
			b[i] = (byte) header.charAt(i);
		return b;
	}

	static void putText(byte[] b, int offset, int max, String text) {
		for (int i = 0; i < Math.min(max, text.length()); i++)
			b[offset + i] = (byte) text.charAt(i);
	}

	static String text(byte[] b, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to && b[i] != 0; i++)
			s.append((char) (b[i] & 0xFF));
		return s.toString();
	}

	synchronized void send(byte[] b) {
		if (client == null) {
			System.out.println("not sent (no ISI yet): " + text(b, 0, 3));
			return;
		}
		try {
			socket.send(new DatagramPacket(b, b.length, client));
		} catch (Exception e) {
			System.out.println("send failed: " + e.getMessage());
		}
	}

	/** Sends an event packet whose two acknowledgement bytes at ackAt carry the next two counts. */
	synchronized void sendEvent(byte[] b, int ackAt) {
		b[ackAt] = (byte) ++ackCount;
		b[ackAt + 1] = (byte) ++ackCount;
		System.out.println("sent " + text(b, 0, 3) + " ack " + (b[ackAt] & 0xFF) + " " + (b[ackAt + 1] & 0xFF));
		send(b);
	}

	synchronized void sendSTA() {
		byte[] b = packet("STA", 28);
		ByteBuffer p = little(b);
		p.putFloat(4, 1);
		p.putShort(8, (short) stateFlags);
		b[10] = (byte) camera;
		b[11] = (byte) viewPlayer;
		b[12] = (byte) cars.size();
		// Both counts get the number of cars here; the game reports players in the race and
		// connections separately.
		b[13] = (byte) cars.size();
		putText(b, 20, 6, track);
		send(b);
	}

	synchronized void sendNPL(Car car) {
		byte[] b = packet("NPL", 100);
		putText(b, 4, 24, car.user);
		putText(b, 28, 24, car.player);
		b[95] = (byte) car.plid;
		sendEvent(b, 98);
	}

	synchronized Car car(int plid) {
		for (Car c : cars)
			if (c.plid == plid)
				return c;
		System.out.println("no car " + plid);
		return null;
	}

	/** Moves every car by half a second of driving and reports the cars. */
	synchronized void tick() {
		for (Car c : cars) {
			double metres = c.kmh / 3.6 * 0.5;
			double angle = c.direction * 2 * Math.PI / 65536;
			c.x -= Math.sin(angle) * metres;
			c.y += Math.cos(angle) * metres;
			c.driven += metres;
		}
		if (cars.isEmpty() || client == null)
			return;
		// Without flag 32 the stub falls back to NLP packets; the game sends NLP only when flag 16
		// asks for it.
		if ((isiFlags & 32) == 32) {
			for (int first = 0; first < cars.size(); first += 8) {
				int n = Math.min(8, cars.size() - first);
				byte[] b = packet("MCI", 12 + 24 * n);
				ByteBuffer p = little(b);
				p.putShort(4, (short) NUM_NODES);
				p.putShort(6, (short) FINISH_LINE_NODE);
				b[8] = (byte) cars.size();
				b[9] = (byte) first;
				for (int i = 0; i < n; i++) {
					Car c = cars.get(first + i);
					int r = 12 + 24 * i;
					p.putShort(r, (short) c.node());
					b[r + 3] = (byte) c.plid;
					p.putInt(r + 4, (int) (c.x * UNITS_PER_METRE));
					p.putInt(r + 8, (int) (c.y * UNITS_PER_METRE));
					p.putShort(r + 16, (short) (c.kmh * 32768 / 360));
					// Direction of motion and heading both get the car's one direction; in the
					// game they differ whenever the car slides.
					p.putShort(r + 18, (short) c.direction);
					p.putShort(r + 20, (short) c.direction);
				}
				send(b);
			}
		} else {
			byte[] b = packet("NLP", 12 + 4 * cars.size());
			ByteBuffer p = little(b);
			p.putShort(4, (short) NUM_NODES);
			p.putShort(6, (short) FINISH_LINE_NODE);
			b[8] = (byte) cars.size();
			for (int i = 0; i < cars.size(); i++) {
				p.putShort(12 + 4 * i, (short) cars.get(i).node());
				b[15 + 4 * i] = (byte) cars.get(i).plid;
			}
			send(b);
		}
	}

	/** Prints one received packet and answers it. */
	synchronized void receive(byte[] b, int length, SocketAddress from) {
		String header = text(b, 0, 3);
		ByteBuffer p = little(b);
		if (header.equals("ISI")) {
			client = from;
			isiFlags = b[6] & 0xFF;
			System.out.println("ISI flags " + isiFlags + " password '" + text(b, 8, 24) + "'");
			sendSTA();
		} else if (header.equals("NLI")) {
			System.out.println("NLI " + (b[4] & 0xFF));
		} else if (header.equals("SST")) {
			System.out.println("SST");
			sendSTA();
		} else if (header.equals("SCP")) {
			System.out.println("SCP");
			send(currentCamera.clone());
		} else if (header.equals("NPL")) {
			int slot = b[4] & 0xFF;
			System.out.println("NPL request for slot " + slot);
			if (slot < cars.size())
				sendNPL(cars.get(slot));
		} else if (header.equals("CPP")) {
			System.out.println("CPP x " + p.getInt(4) + " y " + p.getInt(8) + " z " + p.getInt(12)
					+ " heading " + (p.getShort(16) & 0xFFFF) + " pitch " + (p.getShort(18) & 0xFFFF)
					+ " roll " + (p.getShort(20) & 0xFFFF) + " byte22 " + (b[22] & 0xFF) + " byte23 " + (b[23] & 0xFF)
					+ " fov " + p.getFloat(24) + " time " + (p.getShort(28) & 0xFFFF) + " flags " + (p.getShort(30) & 0xFFFF));
			System.arraycopy(b, 0, currentCamera, 0, 32);
			int flags = p.getShort(30) & 0xFFFF;
			if (flags != stateFlags) {
				stateFlags = flags;
				sendSTA();
			}
		} else if (header.equals("SCC")) {
			System.out.println("SCC player " + (b[5] & 0xFF) + " camera " + (b[6] & 0xFF));
			if (viewPlayer != (b[5] & 0xFF) || camera != (b[6] & 0xFF)) {
				viewPlayer = b[5] & 0xFF;
				camera = b[6] & 0xFF;
				sendSTA();
			}
		} else if (header.equals("MST")) {
			System.out.println("MST " + text(b, 4, 68));
		} else if (header.equals("MTC")) {
			System.out.println("MTC player " + (b[4] & 0xFF) + " " + text(b, 8, 68));
		} else if (header.equals("ACK")) {
			System.out.println("ACK " + (b[4] & 0xFF) + " " + (b[5] & 0xFF));
		} else {
			System.out.println("unknown packet '" + header + "' of " + length + " bytes");
		}
	}

	/** Carries out one command line. Returns false on quit. */
	boolean command(String line) throws Exception {
		String[] a = line.trim().split("\\s+");
		String c = a[0];
		Car car;
		byte[] b;
		synchronized (this) {
			if (c.equals("track")) {
				track = a[1];
				sendSTA();
			} else if (c.equals("state")) {
				stateFlags = Integer.parseInt(a[1]);
				sendSTA();
			} else if (c.equals("car")) {
				car = new Car();
				car.plid = Integer.parseInt(a[1]);
				car.user = a[2];
				car.player = a[3];
				car.startNode = a.length > 8 ? Integer.parseInt(a[8]) : FINISH_LINE_NODE;
				cars.add(car);
				move(car, a);
				sendNPL(car);
			} else if (c.equals("move")) {
				car = car(Integer.parseInt(a[1]));
				if (car != null)
					move(car, a);
			} else if (c.equals("pits") || c.equals("spectate")) {
				b = packet(c.equals("pits") ? "PLP" : "PLL", 60);
				b[52] = (byte) Integer.parseInt(a[1]);
				sendEvent(b, 58);
			} else if (c.equals("leave")) {
				b = packet("CNL", 56);
				putText(b, 4, 24, a[1]);
				cars.removeIf(x -> x.user.equals(a[1]));
				sendEvent(b, 54);
			} else if (c.equals("rename")) {
				car = car(Integer.parseInt(a[1]));
				if (car != null)
					car.player = a[2];
				b = packet("CPR", 88);
				putText(b, 52, 24, a[2]);
				b[84] = (byte) Integer.parseInt(a[1]);
				sendEvent(b, 86);
			} else if (c.equals("lap")) {
				car = car(Integer.parseInt(a[1]));
				if (car != null) {
					b = packet("LAP", 92);
					putText(b, 4, 24, car.user);
					putText(b, 28, 24, car.player);
					b[89] = (byte) car.plid;
					sendEvent(b, 90);
				}
			} else if (c.equals("clear") || c.equals("end")) {
				cars.clear();
				sendEvent(packet(c.equals("clear") ? "CLR" : "REN", 8), 6);
			} else if (c.equals("restart")) {
				b = packet("RST", 20);
				b[6] = (byte) cars.size();
				putText(b, 8, 6, track);
				sendEvent(b, 18);
			} else if (c.equals("say")) {
				b = packet("MSO", 72);
				putText(b, 8, 63, line.trim().substring(3).trim());
				send(b);
			} else if (c.equals("join")) {
				b = packet("NCN", 60);
				putText(b, 4, 24, a[1]);
				sendEvent(b, 58);
			} else if (c.equals("split")) {
				sendEvent(packet("SPX", 12), 10);
			} else if (c.equals("result")) {
				sendEvent(packet("RES", 108), 106);
			} else if (c.equals("reo")) {
				sendEvent(packet("REO", 64), 62);
			} else if (c.equals("quit")) {
				return false;
			} else if (!c.equals("wait") && !c.isEmpty()) {
				System.out.println("unknown command: " + line);
			}
		}
		if (c.equals("wait"))
			Thread.sleep((long) (Double.parseDouble(a[1]) * 1000));
		return true;
	}

	/** Reads X Y DIRECTION KMH, which follow the names in "car" and the PLID in "move". */
	static void move(Car car, String[] a) {
		int i = a[0].equals("car") ? 4 : 2;
		car.x = Double.parseDouble(a[i]);
		car.y = Double.parseDouble(a[i + 1]);
		car.direction = Integer.parseInt(a[i + 2]);
		car.kmh = Integer.parseInt(a[i + 3]);
	}

	public static void main(String[] args) throws Exception {
		GameStandIn game = new GameStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 54321);

		Thread receiver = new Thread(() -> {
			while (true) {
				try {
					byte[] b = new byte[256];
					DatagramPacket p = new DatagramPacket(b, b.length);
					game.socket.receive(p);
					game.receive(b, p.getLength(), p.getSocketAddress());
				} catch (Exception e) {
					System.out.println("receive failed: " + e);
				}
			}
		});
		receiver.setDaemon(true);
		receiver.start();

		Thread mover = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				game.tick();
			}
		});
		mover.setDaemon(true);
		mover.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!game.command(line))
					System.exit(0);
			} catch (Exception e) {
				System.out.println("bad command '" + line + "': " + e);
			}
		}
		// Standard input has ended: keep serving until stopped.
		System.out.println("end of commands; serving until stopped");
		Thread.currentThread().join();
	}
}
