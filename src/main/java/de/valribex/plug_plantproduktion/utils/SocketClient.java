/*
 * Talks to a line-based TCP server, opening one short-lived connection per request. Each public
 * method calls Connect, which fills the socket and input fields and waits for the server's
 * greeting. The method then writes a single line of the form command|JSON and reads one status
 * line. On "200 Ok" it gathers every following line until the server closes the stream. Some other
 * status lines become the strings "400", "401" or "501", an unrecognised status yields an empty
 * string, and a failed connection or read yields null. Disconnect closes the socket once the reply
 * is read or reading fails.
 */
package de.valribex.plug_plantproduktion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.valribex.plug_plantproduktion.custom.Utils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketClient {

	private static final String TAG = "HHCM SocketClient";
	private Socket socket;
	private BufferedReader input;
	private SharedPreferences sp;
	private Context ctx;

	public SocketClient(Context ctx) {
		this.ctx = ctx;
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Reads the host, port and timeout from the default preferences only when both arguments are
	 * null, with port 10723 and 50000 ms as defaults; otherwise it uses the given host and port,
	 * keeps the timeout at 50000 and leaves the port at 0 when the given string is empty.
	 */
	private boolean Connect(String hostparam, String portparam) {
		try {
			socket = new Socket();
			String host;
			String port;
			int p = 0;
			int timeout = 50000;

			if (hostparam == null && portparam == null) {
				host = sp.getString("hostname", "");
				port = sp.getString("port", "10723");
				// A non-numeric stored port throws NumberFormatException out of this method, since
				// only I/O errors are caught below.
				p = Integer.parseInt(port);
				try {
					timeout = Integer.parseInt(sp.getString("timeout", "50000"));
				} catch (NumberFormatException e) {
				}
			} else {
				host = hostparam;
				if (!portparam.isEmpty()) {
					p = Integer.parseInt(portparam);
				}
			}
			// The same timeout bounds the connect and every later readLine; a read that waits
			// longer throws an IOException, which the send methods turn into a null result.
			socket.setSoTimeout(timeout);
			socket.connect(new InetSocketAddress(host, p), timeout);
			// Kept in a field because the send methods read the status and the body through this
			// reader after Connect returns.
			input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

			// The server greets with this line when ready
			if ("200 PATAS".equals(input.readLine())) return true;
			Disconnect();
			return false;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			Disconnect();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
			Disconnect();
			return false;
		}
	}

	/**
	 * Closing the socket also closes its streams, so input cannot be reused afterwards and the
	 * next request needs a new Connect.
	 */
	private void Disconnect() {

		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * Adds a company filter to the command: {"firmnr":"ALL"} when the showAllCompanies preference
	 * is set, otherwise the object from Utils.FirmNrObj. For command X with the flag set, the line
	 * sent is X|{"firmnr":"ALL"}. "400 Bad Request" is not mapped here, so it yields an empty
	 * string.
	 */
	public String SendCommand(String command) {
		String output = null;
		if (Connect(null, null)) {
			PrintWriter out = null;
			try {
				OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "utf-8");
				// Auto-flush makes println send the line at once, before the status line is
				// awaited below.
				out = new PrintWriter(osw, true);

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
			StringBuilder serverResponse = new StringBuilder();
			JSONObject firmnr = Utils.FirmNrObj(ctx);
			boolean showallfirms = sp.getBoolean("showAllCompanies", false);
			if (showallfirms) {
				out.println(command + "|{\"firmnr\":\"ALL\"}");
			} else {
				out.println(command + "|" + firmnr.toString());
			}
			try {
				String responsecode = input.readLine();
				// A null status means the server closed the stream before answering; turning it
				// into an EOFException routes it to the catch, which returns null.
				if (responsecode == null) throw new EOFException("no response code");

				if (responsecode.compareTo("200 Ok") == 0) {
					String responseLine;
					while ((responseLine = input.readLine()) != null) {
						// Lines that are a single "." are skipped wherever they occur, and the
						// loop ends only when the server closes the stream. Kept lines are joined
						// with no separator, so "[1," and "2]" followed by "." give "[1,2]".
						if (responseLine.compareTo(".") != 0) {
							serverResponse.append(responseLine);
						}
					}
				} else if (responsecode.compareTo("401 Unauthorized") == 0) {
					serverResponse.append("401");
				} else if (responsecode.compareTo("501 Not Implemented") == 0) {
					serverResponse.append("501");
				} else if (responsecode.compareTo("400-Unknown Command") == 0) {
					serverResponse.append("400");
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a dropped or timed-out answer is no answer, not a part of one
				Disconnect();
				return null;
			}
			Disconnect();
			output = serverResponse.toString();
		}
		return output;
	}

	/**
	 * Sends the array as the payload after "|" with no company filter. Unlike SendCommand, it also
	 * maps "400 Bad Request" and ends each kept line with a newline, so "[1," and "2]" give
	 * "[1,\n2]\n".
	 */
	public String SendData(String command, JSONArray content) {
		String output = null;
		if (Connect(null, null)) {
			PrintWriter out = null;
			try {
				OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "utf-8");
				out = new PrintWriter(osw, true);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
			StringBuilder serverResponse = new StringBuilder();
			out.println(command + "|" + content.toString());
			try {
				String responsecode = input.readLine();
				if (responsecode == null) throw new EOFException("no response code");

				if (responsecode.compareTo("200 Ok") == 0) {
					String responseLine;
					while ((responseLine = input.readLine()) != null) {
						if (responseLine.compareTo(".") != 0) {
							serverResponse.append(responseLine + "\n");
						}
					}
				} else if (responsecode.compareTo("400 Bad Request") == 0) {
					serverResponse.append("400");
				} else if (responsecode.compareTo("401 Unauthorized") == 0) {
					serverResponse.append("401");
				} else if (responsecode.compareTo("501 Not Implemented") == 0) {
					serverResponse.append("501");
				} else if (responsecode.compareTo("400-Unknown Command") == 0) {
					serverResponse.append("400");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
				Disconnect();
				return null;
			}
			Disconnect();
			try {
				output = serverResponse.toString();
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return output;
	}

	/**
	 * Same exchange as SendData, with the fixed command PutImage and a JSON object as the payload.
	 */
	public String SendImage(JSONObject content) {
		String output = null;
		if (Connect(null, null)) {
			PrintWriter out = null;
			try {
				OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "utf-8");
				out = new PrintWriter(osw, true);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
			StringBuilder serverResponse = new StringBuilder();
			out.println("PutImage" + "|" + content.toString());
			try {
				String responsecode = input.readLine();
				if (responsecode == null) throw new EOFException("no response code");

				if (responsecode.compareTo("200 Ok") == 0) {
					String responseLine;
					while ((responseLine = input.readLine()) != null) {
						if (responseLine.compareTo(".") != 0) {
							serverResponse.append(responseLine + "\n");
						}
					}
				} else if (responsecode.compareTo("400 Bad Request") == 0) {
					serverResponse.append("400");
				} else if (responsecode.compareTo("401 Unauthorized") == 0) {
					serverResponse.append("401");
				} else if (responsecode.compareTo("501 Not Implemented") == 0) {
					serverResponse.append("501");
				} else if (responsecode.compareTo("400-Unknown Command") == 0) {
					serverResponse.append("400");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
				Disconnect();
				return null;
			}
			Disconnect();
			try {
				output = serverResponse.toString();
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return output;
	}

	/**
	 * Same exchange as SendData, with the fixed command Login and the given object as the payload;
	 * the result is null when Connect fails.
	 */
	public String Login(JSONObject params) {
		String output = null;
		if (Connect(null, null)) {
			PrintWriter out = null;
			try {
				OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "utf-8");
				out = new PrintWriter(osw, true);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
			StringBuilder serverResponse = new StringBuilder();
			out.println("Login" + "|" + params.toString());
			try {
				String responsecode = input.readLine();
				if (responsecode == null) throw new EOFException("no response code");

				if (responsecode.compareTo("200 Ok") == 0) {
					String responseLine;
					while ((responseLine = input.readLine()) != null) {
						if (responseLine.compareTo(".") != 0) {
							serverResponse.append(responseLine + "\n");
						}
					}
				} else if (responsecode.compareTo("400 Bad Request") == 0) {
					serverResponse.append("400");
				} else if (responsecode.compareTo("401 Unauthorized") == 0) {
					serverResponse.append("401");
				} else if (responsecode.compareTo("501 Not Implemented") == 0) {
					serverResponse.append("501");
				} else if (responsecode.compareTo("400-Unknown Command") == 0) {
					serverResponse.append("400");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
				Disconnect();
				return null;
			}
			Disconnect();
			try {
				output = serverResponse.toString();
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return output;
	}

	/**
	 * Connects to the given host and port instead of the preferences, with the 50000 ms default
	 * timeout, and sends the bare GetSettings line with no payload. An empty port string means
	 * port 0, and "400 Bad Request" is not mapped.
	 */
	public String TestSettings(String hostname, String port) {
		PrintWriter out = null;
		StringBuilder serverResponse = new StringBuilder();
		if (Connect(hostname, port)) {
			try {
				OutputStreamWriter osw = new OutputStreamWriter(socket.getOutputStream(), "utf-8");
				out = new PrintWriter(osw, true);

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}

			out.println("GetSettings");

			try {
				String responsecode = input.readLine();
				if (responsecode == null) throw new EOFException("no response code");

				if (responsecode.compareTo("200 Ok") == 0) {
					String responseLine;
					while ((responseLine = input.readLine()) != null) {
						if (responseLine.compareTo(".") != 0) {
							serverResponse.append(responseLine + "\n");
						}
					}
				} else if (responsecode.compareTo("401 Unauthorized") == 0) {
					serverResponse.append("401");
				} else if (responsecode.compareTo("501 Not Implemented") == 0) {
					serverResponse.append("501");
				} else if (responsecode.compareTo("400-Unknown Command") == 0) {
					serverResponse.append("400");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
				Disconnect();
				return null;
			}

			Disconnect();
			// Each kept line is followed by a newline, as in SendData.
			return serverResponse.toString();
		}
		// Nothing found because something was wrong with the connection
		return null;

	}

}
