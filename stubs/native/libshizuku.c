/*
 * Stand-in for libshizuku.so, the shell server that ShizukuStarter launches from the app's native
 * library dir with --apk= --port= --token= --name=. It listens on 127.0.0.1:<port>, detaches, and
 * speaks the ShizukuShell protocol (big-endian ints): handshake magic 0x594A5753, version, token
 * length, token -> reply 1 (0 on a wrong token); then per request: length + command -> length +
 * output (stdout and stderr) + exit code. Each command runs in this machine's /bin/sh. An older
 * server of the same --name (pid in /tmp/<name>.pid) is stopped first. Errors print "fatal: ...".
 */
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/wait.h>
#include <unistd.h>

#define MAGIC 0x594A5753

static const char *token = NULL;

static int read_full(int fd, void *buf, size_t n) {
	size_t got = 0;
	while (got < n) {
		ssize_t r = read(fd, (char *)buf + got, n - got);
		if (r <= 0) return -1;
		got += r;
	}
	return 0;
}

static int write_full(int fd, const void *buf, size_t n) {
	size_t put = 0;
	while (put < n) {
		ssize_t w = write(fd, (const char *)buf + put, n - put);
		if (w <= 0) return -1;
		put += w;
	}
	return 0;
}

static int read_int(int fd, int *v) {
	uint32_t n;
	if (read_full(fd, &n, 4)) return -1;
	*v = (int)ntohl(n);
	return 0;
}

static int write_int(int fd, int v) {
	uint32_t n = htonl((uint32_t)v);
	return write_full(fd, &n, 4);
}

/* 在 /bin/sh 里执行一条命令，收集输出和退出码 */
static char *run(const char *cmd, size_t *len, int *code) {
	int p[2];
	size_t cap = 4096;
	char *out = malloc(cap);
	*len = 0;
	*code = -1;
	if (pipe(p)) return out;
	pid_t pid = fork();
	if (pid == 0) {
		int nul = open("/dev/null", O_RDONLY);
		signal(SIGPIPE, SIG_DFL);
		dup2(nul, 0);
		dup2(p[1], 1);
		dup2(p[1], 2);
		close(p[0]);
		execl("/bin/sh", "sh", "-c", cmd, (char *)NULL);
		_exit(127);
	}
	close(p[1]);
	ssize_t r;
	while ((r = read(p[0], out + *len, cap - *len)) > 0) {
		*len += r;
		if (*len == cap) out = realloc(out, cap *= 2);
	}
	close(p[0]);
	int st;
	if (pid > 0 && waitpid(pid, &st, 0) == pid)
		*code = WIFEXITED(st) ? WEXITSTATUS(st) : 128 + WTERMSIG(st);
	return out;
}

static void serve(int c) {
	int magic, version, n;
	signal(SIGCHLD, SIG_DFL);
	if (read_int(c, &magic) || read_int(c, &version) || read_int(c, &n) || n < 0 || n > 4096) return;
	char *tok = calloc(1, n + 1);
	if (read_full(c, tok, n)) return;
	if (magic != MAGIC || strcmp(tok, token) != 0) {
		write_int(c, 0);
		return;
	}
	if (write_int(c, 1)) return;
	while (read_int(c, &n) == 0 && n >= 0 && n <= 16 * 1024 * 1024) {
		char *cmd = calloc(1, n + 1);
		size_t len;
		int code;
		if (read_full(c, cmd, n)) return;
		char *out = run(cmd, &len, &code);
		if (write_int(c, (int)len) || write_full(c, out, len) || write_int(c, code)) return;
		free(cmd);
		free(out);
	}
}

/* pid 仍是同名服务端（防止 pid 被别的进程复用） */
static int same_server(int pid, const char *name) {
	char path[64], buf[4096], want[300];
	snprintf(path, sizeof(path), "/proc/%d/cmdline", pid);
	snprintf(want, sizeof(want), "--name=%s", name);
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	size_t n = fread(buf, 1, sizeof(buf) - 1, f);
	fclose(f);
	for (size_t i = 0; i < n; i++) {
		if (!strcmp(buf + i, want)) return 1;
		i += strlen(buf + i);
	}
	return 0;
}

int main(int argc, char **argv) {
	int port = 0;
	const char *name = "shizuku";
	for (int i = 1; i < argc; i++) {
		if (!strncmp(argv[i], "--port=", 7)) port = atoi(argv[i] + 7);
		else if (!strncmp(argv[i], "--token=", 8)) token = argv[i] + 8;
		else if (!strncmp(argv[i], "--name=", 7)) name = argv[i] + 7;
	}
	if (port <= 0 || port > 65535 || token == NULL || !*token) {
		printf("fatal: missing --port or --token\n");
		return 1;
	}

	/* 同名的旧服务端先停掉 */
	char pidfile[256];
	snprintf(pidfile, sizeof(pidfile), "/tmp/%s.pid", name);
	FILE *f = fopen(pidfile, "r");
	int old = 0;
	if (f) {
		if (fscanf(f, "%d", &old) != 1) old = 0;
		fclose(f);
	}
	if (old > 0 && same_server(old, name) && kill(old, SIGTERM) == 0) usleep(200 * 1000);

	int s = socket(AF_INET, SOCK_STREAM, 0), one = 1;
	setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	struct sockaddr_in a;
	memset(&a, 0, sizeof(a));
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	int bound = -1;
	for (int i = 0; i < 20 && (bound = bind(s, (struct sockaddr *)&a, sizeof(a))) != 0; i++) usleep(100 * 1000);
	if (bound != 0 || listen(s, 16) != 0) {
		printf("fatal: cannot listen on 127.0.0.1:%d: %s\n", port, strerror(errno));
		return 1;
	}

	pid_t pid = fork();
	if (pid < 0) {
		printf("fatal: fork failed\n");
		return 1;
	}
	if (pid > 0) {
		f = fopen(pidfile, "w");
		if (f) {
			fprintf(f, "%d\n", pid);
			fclose(f);
		}
		printf("info: %s listening on 127.0.0.1:%d, pid %d\n", name, port, pid);
		return 0;
	}

	/* 脱离启动它的 shell：新会话，标准流指向 /dev/null */
	setsid();
	int nul = open("/dev/null", O_RDWR);
	dup2(nul, 0);
	dup2(nul, 1);
	dup2(nul, 2);
	signal(SIGCHLD, SIG_IGN);
	signal(SIGPIPE, SIG_IGN);
	while (1) {
		int c = accept(s, NULL, NULL);
		if (c < 0) continue;
		if (fork() == 0) {
			close(s);
			serve(c);
			_exit(0);
		}
		close(c);
	}
}
