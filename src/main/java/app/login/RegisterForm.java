/*
 * Drives the account sign-up and login screens and sends the entered details to the server on a
 * background thread. The constructor either shows a yes/no question (mode 0) or builds the login
 * form (mode 1), and starts a worker thread that blocks in wait(). commandAction builds a query
 * path from the fields, shows a connecting alert and calls wakeWorker. The worker then calls
 * postRequest with the nickname as the body and passes the trimmed reply to handleResult.
 * handleResult shows an alert and either returns to the form or stops the worker and goes to the
 * menu. query, mode and running are shared between the UI thread and the worker.
 */
package app.login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import mahjong.MJ13MIDlet;

/*
 * 注册与登陆界面
 */
public class RegisterForm extends Form implements CommandListener, Runnable {

	Command registerCommand = new Command("注册", Command.OK, 1);
	Command loginCommand = new Command("登陆", Command.OK, 1);
	Command backCommand = new Command("返回", Command.BACK, 1);
	StringBuffer welcomeText = new StringBuffer(
			"您曾注册过星河游戏平台的用户吗\n");
	Command registeredCommand = new Command("注册过", Command.SCREEN, 1);
	Command notRegisteredCommand = new Command("没注册", Command.SCREEN, 1);
	/**
	 * 登录窗口
	 */
	public Form loginForm = null;
	/**
	 * 注册窗口
	 */
	public Form registerForm = null;
	// 输入用户名
	public TextField userNameField = new TextField("输入用户名", "",
			12, TextField.URL);
	// 输入密码
	public TextField passwordField = new TextField("输入密码", "", 12,
			TextField.PASSWORD);
	// 输入性别
	ChoiceGroup genderGroup = new ChoiceGroup("性别", Choice.EXCLUSIVE);
	// 输入年龄
	TextField ageField = new TextField("年龄", "18", 2, TextField.NUMERIC);
	// 输入昵称
	TextField nicknameField = new TextField("昵称", "", 40, TextField.ANY);

	/**
	 * Relative server path with parameters, set by commandAction before wakeWorker and read by the
	 * worker in run; it is reset to empty when a required field is blank.
	 */
	String query;

	/**
	 * 0 for registration, 1 for login; it picks which form an error alert returns to and which
	 * success message handleResult shows, and it changes from 0 to 1 when the user says they
	 * already have an account.
	 */
	private int mode = -1;
	Thread worker;
	/**
	 * Cleared only by stopWorker, which ends the run loop after its current wait.
	 */
	private boolean running = true;

	/**
	 * 从服务器返回给客户端的数据
	 */
	String response = null;

	/**
	 * 
	 * @param mode :  0 表示注册, 1表示登陆
	 */
	public RegisterForm(int mode) {
		super("注册");
		if (mode == 0) {
			append(welcomeText.toString());
			addCommand(registeredCommand);
			addCommand(notRegisteredCommand);
			this.setCommandListener(this);
			this.mode = mode;

		} else if (mode == 1) {
			buildLoginForm();
			this.mode = mode;
		}
		
		// The worker starts at once and parks in wait() until a submit calls wakeWorker.
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * 创建注册界面
	 */
	public void buildRegisterForm() {

		registerForm = new Form("提示");
		registerForm.addCommand(registerCommand);
		registerForm.addCommand(backCommand);
		registerForm.setCommandListener(this);

		// 设置性别选项
		genderGroup.append("美女", null);
		genderGroup.append("帅哥", null);

		// 设置所有不能为空输入项
		registerForm.append(userNameField);
		registerForm.append(passwordField);
		registerForm.append(nicknameField);
		// Defaults make the nickname and age non-empty, so the registration check passes unless
		// the user clears them.
		nicknameField.setString("我");
		registerForm.append(genderGroup);
		registerForm.append(ageField);

		ageField.setString("18");
	}

	/**
	 * 创建登陆界面
	 */
	public void buildLoginForm() {

		// Reuses the same userNameField and passwordField objects that the registration form
		// appends.
		loginForm = new Form("登陆");
		// 设置用户名和密码输入项
		loginForm.append(userNameField);
		loginForm.append(passwordField);
		loginForm.addCommand(loginCommand);
		loginForm.addCommand(backCommand);
		loginForm.setCommandListener(this);
	}

	public void run() {
		while (running) {
			try {
				synchronized (this) {
					// Blocks until wakeWorker or stopWorker notifies; the running check after
					// waking stops a stopWorker call from triggering one more request.
					wait();
				}
			} catch (Exception e) {
			}
			if (running) {

				// The nickname text is the POST body and query is appended to the base URL;
				// postRequest returns an empty string on I/O failure, so trim() gets a non-null
				// value.
				response = postRequest(nicknameField.getString(), query).trim();

				handleResult(response);
			}
		}
	}

	/**
	 * @param info
	 *            从服务器返回来的内容 处理服务器返回的结果
	 */
	public void handleResult(String info) {
		Alert dialog;
		// An empty reply means postRequest failed; the alert stays until dismissed, then returns
		// to the form that matches mode so the user can retry.
		if (info.length() == 0) {
			dialog = new Alert("提示", "网络故障", null, AlertType.WARNING);
			dialog.setTimeout(Alert.FOREVER);
			MJ13MIDlet.display.setCurrent(dialog, mode == 0 ? registerForm : loginForm);
			dialog = null;
			return;
		}

		// A reply starting with '+' is a server error; its last character is read as a digit, e.g.
		// "+err3" gives '3' - '0' = 3, which is only logged.
		if (info.charAt(0) == '+') {
			byte errNo = (byte) (info.charAt(info.length() - 1) - '0');
			System.out.println("+err" + errNo);
			dialog = new Alert("提示", "网络故障", null, AlertType.WARNING);
			dialog.setTimeout(Alert.FOREVER);
			MJ13MIDlet.display.setCurrent(dialog, mode == 0 ? registerForm : loginForm);
			dialog = null;
			return;
		} 
		

		// Any other reply is a success: the worker is stopped before switching to the menu so its
		// loop exits, and in login mode the reply text itself is shown.
		if(mode == 0){
			stopWorker();
			dialog = new Alert("提示", "注册成功", null, AlertType.WARNING);
			dialog.setTimeout(2000);			
			registerForm = null;
			MJ13MIDlet.display.setCurrent(dialog, MJ13MIDlet.menu);
		}else if(mode == 1){
			stopWorker();			
			dialog = new Alert("提示", info, null, AlertType.WARNING);
			dialog.setTimeout(2000);
			MJ13MIDlet.display.setCurrent(dialog, MJ13MIDlet.menu);
		}		
		clearResponse();
	}

	/**
	 * clear response data
	 */
	private void clearResponse() {
		response = null;
		System.gc();
	}

	/**
	 * Encodes each char as two bytes, low byte first ('\b' is 8, so the second byte is the high
	 * byte): 'A' (0x0041) gives 0x41, 0x00. The output is always twice the string length.
	 */
	public static byte[] toBytes(String postData) {
		int length = postData.length();
		byte[] outbuf = new byte[length << 1];
		int count = 0;

		for (int i = 0; i < length; i++) {
			char ch = postData.charAt(i);

			outbuf[(count++)] = (byte) (ch & 0xFF);
			outbuf[(count++)] = (byte) (ch >> '\b');
		}

		return outbuf;
	}

	/*
	 * URL是要发送的地址path是发送的内容
	 */
	public static String postRequest(String path, String url) {

		// Only the query path goes into the URL; the path parameter becomes the request body
		// through toBytes.
		url = MJ13MIDlet.homeUrl + url;

		HttpConnection httpConnection = null;
		DataInputStream dis = null;
		String str = null;
		int err = 0;

		try {
			// 建立连接
			httpConnection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE, true);
			httpConnection.setRequestMethod(HttpConnection.POST);
			byte[] requestBodyBytes = toBytes(path);

			httpConnection.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Configuration/CLDC-1.0");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConnection.setRequestProperty("Content-Length", ""
					+ requestBodyBytes.length);

			DataOutputStream os = httpConnection.openDataOutputStream();
			os.write(requestBodyBytes);
			os.flush();
			os.close();

			dis = httpConnection.openDataInputStream();

			int rc;
			byte[] packet;
			// When the server sends a length, exactly that many bytes are read with readFully; at
			// -1 the body is read byte by byte until end of stream.
			if ((rc = (int) httpConnection.getLength()) != -1) {
				packet = new byte[rc];
				dis.readFully(packet);

			} else {
				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				int ch;
				while ((ch = dis.read()) != -1) {
					bStream.write(ch);
				}
				packet = bStream.toByteArray();
				bStream.close();

			}

			// 在数据前加上两字节长度，以便用readUTF解码
			int packetLength = packet.length;
			// The two-byte length prefix lets readUTF decode the body as UTF-8: 5 body bytes get
			// the prefix 0x00, 0x05. Malformed data makes readUTF throw an IOException, which ends
			// in the empty-string return.
			byte[] utfData = new byte[packetLength + 2];
			utfData[0] = (byte) (packetLength >> 8);
			utfData[1] = (byte) packetLength;
			for (int i = 0; i < packetLength; i++) {
				utfData[i + 2] = packet[i];
			}
			String result = new DataInputStream(new ByteArrayInputStream(
					utfData)).readUTF();
			if (result == null) {
				err = 1;
				str = "http respone null";
			}
			return result;

		} catch (IOException e) {
			// Any IOException returns an empty string, which handleResult reports as a network
			// fault.
			err = 1;
			str = "http connect error:" + e.getMessage();
			return "";
		} finally {
			// The connection is closed before the input stream, and errors while closing are
			// ignored.
			try {
				if (httpConnection != null) {
					httpConnection.close();
					httpConnection = null;
				}
				if (dis != null) {
					dis.close();
					dis = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends a GET to the base URL plus url and returns the body through baos.toString(), which
	 * uses the platform default encoding; any exception gives an empty string.
	 */
	public static String httpGet(String url) {
		url = MJ13MIDlet.homeUrl + url;
		HttpConnection conn = null;
		DataInputStream input = null;
		int BUFF_LENGTH = 4096;
		ByteArrayOutputStream baos = null;
		try {
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE,
					true);
			conn.setRequestMethod(HttpConnection.GET);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "*/*");
			conn.setRequestProperty("User-Agent", "jBrowser-WAP/1.0.4");
			conn.setRequestProperty("Accept-Charaset", "UTF-8");
			conn.setRequestProperty("Accept-Language", "en-us");
			input = conn.openDataInputStream();
			byte[] buff = new byte[BUFF_LENGTH];
			baos = new ByteArrayOutputStream();
			int length = input.read(buff);
			// Reads in 4096-byte chunks until read returns -1 or 0.
			while (length > 0) {
				baos.write(buff, 0, length);
				length = input.read(buff);
			}
		} catch (Exception e) {
			baos = null;
		} finally {
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}

			} catch (Exception e) {
			}
		}
		if (baos == null) {
			return "";
		}
		return baos.toString();
	}

	public void commandAction(Command c, Displayable d) {
		// The question screen's two commands open the login form (setting mode 1) or the
		// registration form; mode stays 0 in the second case.
		if (c == registeredCommand) {
			buildLoginForm();
			mode = 1;
			MJ13MIDlet.display.setCurrent(loginForm);
		}else if (c == notRegisteredCommand) {
			buildRegisterForm();
			MJ13MIDlet.display.setCurrent(registerForm);
		}



		// On the registration form, register submits only when all four text fields are non-empty;
		// the only other command there is back, which quits.
		if ((d == registerForm) && (c != backCommand)) {
			if (c == registerCommand) {
				query = "";
				if ((userNameField.getString().length() > 0)
						&& (passwordField.getString().length() > 0)
						&& (ageField.getString().length() > 0)
						&& (nicknameField.getString().length() > 0)) {

					// Each text value is percent-encoded. The nickname is left out because it
					// travels in the POST body.
					query = "common/register.jsp?gameid=1&username="+ encodeParam(userNameField.getString())  
									+ "&password=" + encodeParam(passwordField.getString())
									+ "&age=" + encodeParam(ageField.getString())
									+ "&sex="
									+ genderGroup.getSelectedIndex()
									+ "&sourceid=1";

					Alert dialog = new Alert("提示", "网络连接中", null,
							AlertType.INFO);
					dialog.setTimeout(Alert.FOREVER);
					Display.getDisplay(MJ13MIDlet.instance).setCurrent(dialog);
					// The network call then runs on the worker thread rather than in this event
					// callback.
					wakeWorker();

				}
			}
		} else if (d == registerForm) {
			MJ13MIDlet.quit();
		}



		// Back on the login form quits; login submits only when the username and password are
		// non-empty, and otherwise nothing happens.
		if (d == loginForm) {
			if (c == backCommand) {
				MJ13MIDlet.quit();

			} else if (c == loginCommand) {
				query = "";
				if ((userNameField.getString().length() > 0)
						&& (passwordField.getString().length() > 0)) {
					query = "common/login.jsp?username="
							+ encodeParam(userNameField.getString()) + "&password="
							+ encodeParam(passwordField.getString());

					Alert dialog = new Alert("提示", "网络连接中", null,
							AlertType.INFO);
					dialog.setTimeout(Alert.FOREVER);
					Display.getDisplay(MJ13MIDlet.instance).setCurrent(dialog);

					wakeWorker();
				}
			}
		}



	}

	/**
	 * Synchronized because notify needs this object's monitor, which the worker waits on.
	 */
	public synchronized void wakeWorker() {
		notify();
	}

	/**
	 * Clears running and wakes the worker so its loop sees the flag and exits without posting.
	 */
	public synchronized void stopWorker() {
		running = false;
		notify();
	}

	/**
	 * Percent-encodes the UTF-8 bytes of s and keeps only letters, digits and - _ . ~ unchanged:
	 * "a b" becomes "a%20b". It falls back to the platform encoding if UTF-8 is unsupported.
	 */
	private static String encodeParam(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
					|| (b >= '0' && b <= '9') || b == '-' || b == '_'
					|| b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%');
				// The high nibble, then the low nibble, picks an uppercase hex digit: byte 0xE6
				// gives 'E' then '6'.
				sb.append(hex.charAt(b >> 4));
				sb.append(hex.charAt(b & 0x0F));
			}
		}
		return sb.toString();
	}

	
}
