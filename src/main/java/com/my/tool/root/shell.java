/*
 * Runs shell commands through whichever channel is available: a Shizuku connection first,
 * otherwise the execmd helper at /data/local/tmp, which this class installs and launches through
 * Shizuku when it is missing or does not answer. Static state shared across calls records whether
 * execmd has been confirmed working (mIsExecmd) and whether launching it was refused with error=13
 * (execmdBlocked), after which only Shizuku is used. exeShellCmd, isStartShell and isShellChannel
 * all fall back to startCmdsProcess to bring execmd up. Replies are plain strings, and failure is
 * recognised by substrings such as "service not started!" or the "错误:执行shellExec命令" prefix.
 */
package com.my.tool.root;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.shizuku.ShizukuManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class shell {

	private static final String execmdPath = "/data/local/tmp/execmd";
	private static final String sdcardExecmd = "/sdcard/execmd";

	private static final String LINEBREAK = System.getProperty("line.separator");

	// 自动拉起服务的节流：上一次尝试拉起的时间戳，避免循环频繁调用 Shizuku
	private static long lastAutoStart = 0L;

	// 上次执行失败且错误信息含有 "error=13" 时，标记 execmd 客户端被 SELinux
	// 拦截，后续只用内置服务的通道
	private static boolean execmdBlocked = false;

	// 已确认 execmd 通道可用
	static boolean mIsExecmd = false;

	// 执行不需要 root 权限的命令，并返回结果
	private static String runNoRootCmd(String[] cmds) throws IOException {
		String retString = "";
		String line;
		// Stderr is merged into stdout, so error lines from the commands end up in the returned
		// text too.
		Process process = new ProcessBuilder("sh").redirectErrorStream(true).start();
		OutputStream out = process.getOutputStream();

		for (String command : cmds) {
			out.write((command + LINEBREAK).getBytes());
		}

		// The trailing exit makes sh quit after the commands, so its output reaches end of stream
		// and the read loop below can finish.
		String command = "exit" + LINEBREAK;
		out.write(command.getBytes());
		out.flush();
		out.close();

		BufferedReader stdout = new BufferedReader(new InputStreamReader(
				process.getInputStream()), 10240);
		BufferedReader stderr = new BufferedReader(new InputStreamReader(
				process.getErrorStream()), 10240);
		while ((line = stdout.readLine()) != null
				|| (line = stderr.readLine()) != null) {
			// Blank or whitespace-only lines are dropped, and other lines are kept untrimmed:
			// output "a", "", " b" gives "a" + LINEBREAK + " b" + LINEBREAK.
			if ((line != null) && (!"".equals(line.trim()))) {
				retString += line + LINEBREAK;
				System.out.println(line + LINEBREAK);
			}
		}
		stdout.close();
		stderr.close();
		return retString;
	}

	/**
	 * An IOException yields "", so an empty result cannot be told apart from a command that
	 * printed nothing.
	 */
	public static String exeNoRoot(String cmds) {
		try {
			String resault = runNoRootCmd(new String[] { cmds });
			return resault;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 兼任基础的shell通道(execmd+执行cmds命令),返回结果
	private static String shellExec(String cmd) {
		Runtime rt = Runtime.getRuntime();
		try {

			// Runtime.exec(String) splits cmd on whitespace without a shell, so tokens such as ">"
			// and a path reach execmd as plain arguments.
			Process mProcess = rt.exec(cmd);
			BufferedReader mReader = new BufferedReader(new InputStreamReader(
					mProcess.getInputStream()));
			// Only the child's stdout is collected here.
			StringBuffer mRespBuff = new StringBuffer();
			char[] buff = new char[1024];
			int ch = 0;
			while ((ch = mReader.read(buff)) != -1) {
				mRespBuff.append(buff, 0, ch);
			}
			mReader.close();
			return mRespBuff.toString();
		} catch (IOException e) {
			String msg = e.getMessage();
			// error=13 is the permission-denied code from starting the process; the flag is never
			// cleared, so execmd stays off for the rest of the process.
			if (msg != null && msg.indexOf("error=13") != -1) {
				execmdBlocked = true;
				System.out.println("execmd客户端被SELinux拒绝, 后续只用内置服务通道");
				return "错误:执行shellExec命令权限不足!";
			} else
				e.printStackTrace();
		}
		// Both error replies share the prefix "错误:执行shellExec命令", which isStartShell and isRunning
		// search for.
		return "错误:执行shellExec命令异常!";
	}

	/**
	 * 是否有 shell 服务连接可用（Shizuku 已就绪）。使用 Throwable
	 * 兜底避免类未加载时抛错影响调用方。
	 */
	private static boolean serviceReady() {
		try {
			// Catching Throwable also covers linkage errors if the Shizuku classes cannot be
			// loaded.
			return ShizukuManager.isReady();
		} catch (Throwable t) {
			return false;
		}
	}

	public static String exeShellCmd(String cmds) {

		System.out.println("======执行shell服务:" + cmds);

		// 首选 Shizuku
		if (serviceReady()) {
			return ShizukuManager.execShell(cmds);
		}

		// 兜底：execmd 通道。仅在 execmd 未被 SELinux 拦截时尝试
		if (execmdBlocked) return "service not started!";

		// execmd 文件不存在时先尝试拉起
		if (!MyFileHoop.isExists(execmdPath)) {
			// Any result other than "OK" is reported with the same "service not started!" text
			// that execmd itself returns.
			String fh = startCmdsProcess();
			if (!"OK".equals(fh))
				return "service not started!";
		}

		String text = shellExec(execmdPath + " " + cmds);
		if (text != null)
			if (text.indexOf("service not started!") != -1) {
				String fh = startCmdsProcess();
				if ("OK".equals(fh)) {
					text = shellExec(execmdPath + " " + cmds);
				}
			}
		return text;
	}

	// 是否开启shell通道(判断服务是存在/运行状态)
	public static boolean isStartShell() {
		// 优先：Shizuku 已绑定即认定 shell 服务就绪
		if (serviceReady()) return true;

		// 客户端已被 SELinux 拦截,无论文件是否存在都视为不可用
		if (execmdBlocked) return false;

		// 无服务时只有执行主程序shell通道文件存在的情况,需要判定shell服务状态
		if (!MyFileHoop.isExists(execmdPath))
			return false;

		// 内存中已判定执行过,直接返回true;
		if (mIsExecmd)
			return true;

		// Only the returned text is inspected as a probe; psCmd.txt is not read back.
		String text = shellExec(execmdPath + " ps > /sdcard/psCmd.txt");
		if (text == null)
			return false;
		if (text.indexOf("service not started!") != -1) {

			// autoStart is throttled and works on its own thread, so this call still returns false
			// and a later call may succeed.
			autoStart();
			return false;
		}
		else if (text.indexOf("错误:执行shellExec命令") == -1) {
			// Cached until startCmdsProcess resets it, so later calls skip the probe.
			mIsExecmd = true;
			return true;
		}

		return false;
	}

	// 在后台执行shell命令
	public static String exeShellCmdBg(String cmds) {
		System.out.println("======后台执行shell服务:" + cmds);
		// Unlike exeShellCmd there is no execmd fallback; any Throwable gives "".
		try {
			// 通过 Shizuku 后台执行
			return ShizukuManager.execShellBg(cmds);
		} catch (Throwable e) {
			System.out.println("后台执行shell命令异常:" + e.toString());
		}
		return "";
	}

	/**
	 * Failures are only printed; startCmdsProcess detects them by checking that sdcardExecmd
	 * exists afterwards.
	 */
	private static void dumpFile() {
		// 没有获取到本地文件时才执行
		if (MyFileHoop.isExists(execmdPath))
			return;

		try {
			// Ones.context 可能尚未初始化,跳过释放,等下次调用
			if (Ones.context == null) return;
			// 把程序内的 execmd 释放到 sd 卡
			srcCopyToData.copyBigDataToSD(Ones.context, "execmd", sdcardExecmd);
		} catch (Throwable e) {
			System.out.println("释放execmd失败:" + e.toString());
		}
	}

	// 拉起 execmd 常驻进程,成功返回 "OK",否则返回错误信息
	public static synchronized String startCmdsProcess() {
		// 首先判断有无 Shizuku 服务可用
		if (serviceReady()) {
			return "OK";
		}
		// execmd 客户端已被 SELinux 拦截,直接按"无通道"返回
		if (execmdBlocked) {
			return "错误:命令通道被SELinux拒绝,请确认无线调试已开启!";
		}
		// 文件存在且进程在运行,直接返回
		if (MyFileHoop.isExists(execmdPath) && isRunning())
			return "OK";

		// 需要通过 Shizuku 拉起 execmd
		try {

			// Without Shizuku, execmd cannot be copied into place or launched, so the method stops
			// with a message.
			if (!ShizukuManager.isReady()) {
				return "错误:未获取到shell权限,请先在运行环境页开启无线调试!";
			}
			// 释放 execmd 到 sd 卡
			dumpFile();
			// If execmd already exists at execmdPath but is not running, dumpFile returns early,
			// so this check then depends on a copy left on /sdcard earlier.
			if (!MyFileHoop.isExists(sdcardExecmd)) {
				System.out.println("execmd未释放到" + sdcardExecmd);
				return "错误:无法获取可执行命令文件execmd!";
			}
			// 通过 Shizuku 复制到执行目录
			System.out.println("cp execmd 返回: "
					+ ShizukuManager.execShell("cp " + sdcardExecmd + " " + execmdPath));

			// 赋予执行权限并在后台拉起服务
			System.out.println("chmod execmd 返回: "
					+ ShizukuManager.execShell("chmod 755 " + execmdPath));
			// Started in the background so this call does not wait on the resident process.
			ShizukuManager.execShellBg(execmdPath + " 0");
		} catch (Throwable e) {
			System.out.println("拉起execmd异常:" + e.toString());
			return "错误:拉起execmd异常!";
		}
		// Clears the cache so the next isStartShell call probes the new process.
		mIsExecmd = false;
		try {
			// The one-second pause gives execmd time to start; the isRunning result is only
			// printed, and "OK" is returned either way.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		System.out.println("execmd 常驻进程状态: " + isRunning());
		return "OK";

	}

	/**
	 * 当前是否有可用 shell 通道:execmd 通道可用,或 Shizuku 已就绪时尝试拉起 execmd 后再判断。
	 */
	public static boolean isShellChannel() {
		if (isStartShell()) return true;
		try {
			// Without Shizuku nothing can be relaunched, so there is no second check.
			if (!ShizukuManager.isReady()) return false;
		} catch (Throwable t) {
			return false;
		}
		// 拉起通道后再次判断
		String fh = startCmdsProcess();
		System.out.println("拉起shell通道:" + fh);
		return isStartShell();
	}

	// 开启 shell 进程后判断执行结果是否有常驻的运行
	private static boolean isRunning() {
		if (execmdBlocked) return false;
		try {
			// Same probe as isStartShell, but it neither caches success nor triggers autoStart.
			String text = shellExec(execmdPath + " ps > /sdcard/psCmd.txt");

			if (text == null) return false;
			if (text.indexOf("service not started!") != -1) return false;
			if (text.indexOf("错误:执行shellExec命令") == -1) return true;
			return false;
		} catch (Throwable e) {
			return false;
		}
	}

	// 是否有可用 shell 通道
	public static boolean isShellReady() {
		try { return isStartShell(); } catch (Throwable t) { return false; }
	}

	// 通道打了但服务/客户端未就绪时自动拉起(带节流,避免每次心跳都重试)
	private static void autoStart() {
		long now = System.currentTimeMillis();
		// The timestamp is updated before the Shizuku check, so an unready Shizuku also uses up
		// the window: attempts at 0 ms and 5000 ms run once, and the next may run at 12000 ms.
		if (now - lastAutoStart < 10000) return; // 10s 内不重复尝试
		lastAutoStart = now;
		try {
			if (!ShizukuManager.isReady()) return;
		} catch (Throwable t) {
			return;
		}
		final Runnable r = new Runnable() {
			public void run() {
				String fh = startCmdsProcess();
				System.out.println("自动拉起execmd:" + fh);
			}
		};
		// Each attempt gets a new thread; startCmdsProcess is synchronized, so overlapping
		// attempts run one after another.
		new Thread(r).start();
	}
}
