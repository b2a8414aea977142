/*
 * Stand-in for the client application, the host program that starts this back end and drives it
 * with CPI requests; the real one can't be had here. It opens a loopback port, starts JdbcSAM on it
 * as a child process, then reads a script of requests, one a line, sends each as the back end reads
 * it and prints the request with its decoded reply. Every reply comes from the back end.
 */
package standin;

import com.quasalia.app.BufferHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ClientApplication {

	private static final Map<String, Integer> CODES = Map.ofEntries(Map.entry("connect", 3), Map.entry("begin", 5),
			Map.entry("select", 6), Map.entry("fetch", 7), Map.entry("endstmt", 9), Map.entry("selectone", 10),
			Map.entry("execute", 11), Map.entry("exec", 12), Map.entry("begintrans", 13), Map.entry("commit", 14),
			Map.entry("rollback", 15), Map.entry("interrupt", 16), Map.entry("compile", 18), Map.entry("ack", 19),
			Map.entry("disconnect", 4), Map.entry("params", 26), Map.entry("trace", 27));
	/** The requests that the back end answers only on failure. */
	private static final List<String> QUIET = List.of("begintrans", "commit", "rollback", "interrupt", "ack", "trace", "disconnect", "raw");

	private final Socket socket;
	private final DataInputStream in;
	private final Consumer<String> out;
	/** The output types of each statement, from its begin. */
	private final Map<Integer, int[]> outputTypes = new HashMap<>();

	private ClientApplication(Socket socket, Consumer<String> out) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		run(Files.readAllLines(Path.of(args[0])), System.out::println);
	}

	/**
	 * Starts the back end, serves the script and prints each line to out, the back end's own output
	 * prefixed with "backend: " and its exit code last.
	 */
	public static void run(List<String> script, Consumer<String> out) throws IOException, InterruptedException {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(60000);
			Process backEnd = start(String.valueOf(server.getLocalPort()));
			Thread output = new Thread(() -> new BufferedReader(new InputStreamReader(backEnd.getInputStream())).lines()
					.forEach(line -> out.accept("backend: " + line)));
			output.start();
			try (Socket socket = server.accept()) {
				ClientApplication client = new ClientApplication(socket, out);
				out.accept("start -> " + client.decode("start", client.readReply(), null));
				for (String line : script) {
					client.request(line);
				}
			}
			out.accept("exit -> " + backEnd.waitFor());
			output.join();
		}
	}

	/** Starts the back end as the client application does, with PORT as its one argument. */
	public static Process start(String port) throws IOException {
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "com.quasalia.main.JdbcSAM", port).redirectErrorStream(true).start();
	}

	private void request(String line) throws IOException, InterruptedException {
		List<String> words = words(line);
		if (words.isEmpty()) {
			return;
		}
		// "split REQUEST" sends the request a byte at a time, as a network may deliver it
		boolean split = words.get(0).equals("split");
		if (split) {
			words = words.subList(1, words.size());
		}
		String verb = words.get(0);
		Map<String, List<String>> sections = sections(words);
		BufferHandler packet = new BufferHandler(new byte[16000]);
		packet.setBufferPos(4);
		packet.putInt16((short) (verb.equals("raw") ? Integer.parseInt(words.get(1)) : CODES.get(verb)));
		int[] types = null;
		switch (verb) {
		case "connect":
			packet.putInt16((short) 0);
			for (int index = 1; index < 8; index++) {
				packet.putStringNoNull(index < words.size() ? words.get(index) : "");
			}
			break;
		case "begin":
			packet.putInt16(Short.parseShort(words.get(1)));
			packet.putStringNoNull(words.get(3));
			packet.putInt16(Short.parseShort(words.get(2)));
			putValues(packet, 1, sections.get("in"), false);
			types = putValues(packet, 4, sections.get("out"), false);
			outputTypes.put(Integer.parseInt(words.get(1)), types == null ? new int[0] : types);
			packet.putInt16((short) 0);
			break;
		case "select":
		case "execute":
			packet.putInt16(Short.parseShort(words.get(1)));
			if (sections.containsKey("key")) {
				List<String> keys = sections.get("key");
				List<String> values = sections.get("values");
				packet.putInt16((short) 3);
				packet.putInt16((short) keys.size());
				for (String key : keys) {
					packet.putInt16(Short.parseShort(key.split(":")[0]));
					packet.putInt16(Short.parseShort(key.split(":")[1]));
				}
				packet.putInt16((short) (values.size() / keys.size()));
				for (int index = 0; index < values.size(); index++) {
					putValue(packet, Integer.parseInt(keys.get(index % keys.size()).split(":")[0]), values.get(index));
				}
			} else {
				putValues(packet, 1, sections.get("in"), true);
			}
			// the end marker, or tag 0 when there are no values
			packet.putInt16((short) 0);
			break;
		case "exec":
			packet.putInt16(Short.parseShort(words.get(1)));
			packet.putStringNoNull(words.get(2));
			putValues(packet, 1, sections.get("in"), true);
			types = putValues(packet, 4, sections.get("out"), words.get(2).toLowerCase().startsWith("{call"));
			packet.putInt16((short) 0);
			break;
		case "compile":
		case "params":
			packet.putInt16(Short.parseShort(words.get(1)));
			packet.putStringNoNull(words.get(2));
			break;
		case "trace":
			packet.putInt16((short) (words.get(1).equals("on") ? 1 : 0));
			break;
		case "fetch":
		case "selectone":
			types = outputTypes.getOrDefault(Integer.parseInt(words.get(1)), new int[0]);
			// fall through
		case "endstmt":
		case "interrupt":
			packet.putInt16(Short.parseShort(words.get(1)));
			break;
		default:
			break;
		}
		packet.putSizeMsg();
		String reply;
		try {
			int step = split ? 1 : packet.getBufferSize();
			for (int sent = 0; sent < packet.getBufferSize(); sent += step) {
				socket.getOutputStream().write(packet.getBuffer(), sent, step);
				Thread.sleep(split ? 50 : 0);
			}
			socket.setSoTimeout(QUIET.contains(verb) ? 500 : 0);
			reply = decode(verb, readReply(), types);
		} catch (SocketTimeoutException | EOFException quiet) {
			reply = QUIET.contains(verb) ? "no reply" : "closed";
		} catch (IOException closed) {
			reply = "closed";
		}
		out.accept(line.trim() + " -> " + reply);
	}

	/** Reads one reply packet, its size included. */
	private BufferHandler readReply() throws IOException {
		int size = in.readInt();
		byte[] reply = new byte[size];
		in.readFully(reply, 4, size - 4);
		BufferHandler replyHandler = new BufferHandler(reply);
		replyHandler.setBufferPos(4);
		return replyHandler;
	}

	private String decode(String verb, BufferHandler reply, int[] types) throws IOException {
		int code = reply.getInt16();
		int size = reply.getBuffer().length;
		if (code == 0 && verb.equals("fetch")) {
			int count = reply.getInt16();
			StringBuilder text = new StringBuilder("rows=" + count + " more=" + reply.getInt16());
			for (int row = 0; row < count; row++) {
				text.append(' ').append(columns(reply, types));
			}
			return text.toString();
		}
		if (code == 0 && verb.equals("selectone")) {
			List<String> keyRows = new ArrayList<>();
			while (reply.getBufferSize() < size) {
				keyRows.add(reply.getByte() == 1 ? columns(reply, types) : "not-found");
			}
			return String.join(" ", keyRows);
		}
		if (code == 0 && verb.equals("params")) {
			List<Integer> modes = new ArrayList<>();
			for (int count = reply.getInt16(); count > 0; count--) {
				modes.add((int) reply.getInt16());
			}
			return "modes=" + modes;
		}
		int rows = reply.getInt32();
		String state = reply.getString(reply.getInt16());
		if (code == 0 && state.length() == 4 && verb.equals("exec")) {
			// A status with code 0 carries no state, so this is the OUT values of a call; the
			// bytes read as the state are the tag 4 and the count.
			reply.setBufferPos(12);
			List<String> values = new ArrayList<>();
			for (int count = reply.getInt16(), index = 0; index < count; index++) {
				values.add(value(reply, types[index]));
			}
			return "out=" + values;
		}
		String message = reply.getString(reply.getInt16());
		return "code=" + code + " rows=" + rows + (state.isEmpty() ? "" : " state=" + state)
				+ (message.isEmpty() ? "" : " message=" + message);
	}

	/** One row as PacketHandler.writeRowData writes it: types it does not list take no bytes. */
	private static String columns(BufferHandler reply, int[] types) throws IOException {
		List<String> values = new ArrayList<>();
		for (int type : types) {
			if (listed(type)) {
				values.add(value(reply, type));
			}
		}
		return values.toString();
	}

	private static boolean listed(int type) {
		return type < 22 || (type >= 28 && type <= 35) || type == 40 || type == 41 || type == 44 || type == 45 || type == 48 || type == 49;
	}

	/** A flag byte (1 = null), then the value of a listed type. */
	private static String value(BufferHandler reply, int type) throws IOException {
		if (reply.getByte() == 1) {
			return "null";
		}
		if (!listed(type)) {
			return "";
		}
		switch (type) {
		case 8: case 9: case 40: case 41:
			return String.valueOf(reply.getInt16());
		case 10: case 11:
			return String.valueOf(reply.getInt32());
		case 12: case 13:
			return String.valueOf(reply.getFloat());
		case 14: case 15:
			return String.valueOf(reply.getDouble());
		case 16: case 17: case 18: case 19: case 20: case 21: case 48: case 49:
			return reply.getString(10);
		case 34: case 35:
			return reply.getString(reply.getInt32());
		case 44: case 45:
			return String.valueOf(reply.getInt64());
		default:
			return reply.getString(reply.getInt16());
		}
	}

	/**
	 * A section: tag, count, the type of each TYPE[:VALUE] entry, then, withValues, each value after
	 * its null flag (an entry without a value sends null). Returns the types, or null when absent.
	 */
	private static int[] putValues(BufferHandler packet, int tag, List<String> entries, boolean withValues) throws IOException {
		if (entries == null) {
			return null;
		}
		int[] types = new int[entries.size()];
		packet.putInt16((short) tag);
		packet.putInt16((short) entries.size());
		for (int index = 0; index < types.length; index++) {
			types[index] = Integer.parseInt(entries.get(index).split(":")[0]);
			packet.putInt16((short) types[index]);
		}
		for (int index = 0; withValues && index < types.length; index++) {
			String[] entry = entries.get(index).split(":", 2);
			if (entry.length < 2 || entry[1].equals("null")) {
				packet.putByte((byte) 1);
			} else {
				packet.putByte((byte) 0);
				putValue(packet, types[index], entry[1]);
			}
		}
		return types;
	}

	/** A value as SamUtils.readDataOfDataType reads it for its CPI type (Definition). */
	private static void putValue(BufferHandler packet, int type, String value) throws IOException {
		switch (type) {
		case 8: case 9:
			packet.putInt16(Short.parseShort(value));
			break;
		case 10: case 11:
			packet.putInt32(Integer.parseInt(value));
			break;
		case 12: case 13:
			packet.putFloat(Float.parseFloat(value));
			break;
		case 14: case 15:
			packet.putDouble(Double.parseDouble(value));
			break;
		case 34: case 35:
			packet.putByteArray(value.getBytes("ISO-8859-1"));
			break;
		case 44: case 45:
			packet.putInt64(Long.parseLong(value));
			break;
		default:
			if (type >= 16 && type <= 27) {
				// dates, times and timestamps: their characters with no length
				for (char character : value.toCharArray()) {
					packet.putByte((byte) character);
				}
			} else if (type < 8 || (type >= 28 && type <= 33)) {
				packet.putStringNoNull(value);
			}
		}
	}

	/** The words after each marker (in, out, key, values), up to the next marker. */
	private static Map<String, List<String>> sections(List<String> words) {
		Map<String, List<String>> sections = new HashMap<>();
		List<String> section = null;
		for (String word : words) {
			if (List.of("in", "out", "key", "values").contains(word)) {
				section = new ArrayList<>();
				sections.put(word, section);
			} else if (section != null) {
				section.add(word);
			}
		}
		return sections;
	}

	/**
	 * Splits a line into words: '#' starts a comment, a double-quoted word may hold spaces ("" is an
	 * empty word) and \n inside quotes is a line break.
	 */
	static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (int index = 0; index < line.length(); index++) {
			char character = line.charAt(index);
			if (quoted) {
				if (character == '"') {
					quoted = false;
				} else if (character == '\\' && line.startsWith("n", index + 1)) {
					word.append('\n');
					index++;
				} else {
					word.append(character);
				}
			} else if (character == '#') {
				break;
			} else if (Character.isWhitespace(character)) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				word = word == null ? new StringBuilder() : word;
				quoted = character == '"';
				if (!quoted) {
					word.append(character);
				}
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}
}
