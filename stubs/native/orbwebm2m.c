/*
 * Stand-in for the P2P tunnel library orbwebm2m (not to be had): the native methods of
 * com.zenvivio.m2m.TunnelAPIs, with client and host meeting on this machine's loopback.
 *
 * Each process that calls init() listens on one loopback TCP port where its hosts are reached. A
 * host (startConnHost) announces itself under its ID by writing that port into a file named after
 * the ID in the directory given to init() or setConfigPath(), so a client given the same directory
 * finds it. A client (startConnClient) opens a control connection to the host; the host names
 * the connection "<host ID>_<n>" and calls hostConnectionCB, and when the control connection
 * ends from the host's side (stopConnHost, or the host process gone) the client gets
 * clientDisConnectionCB. Each end of a connection listens on a loopback port of its own for
 * that connection's tunnel traffic, and the peer address is the "127.0.0.1:<port>" of the other
 * end's one, so it names that connection alone. A port mapping listens on a local port and
 * carries each connection to the other end, which connects it to the peer port on its own
 * loopback. No native method sends notify messages, so notifyMsgCB is never raised here.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX 64
#define IDLEN 160

struct host { int used; char id[IDLEN]; int next; jobject api; };
/* one connection between a client and a host, as seen from either end */
struct conn { int used; int client_side; char host_id[IDLEN]; char client_id[IDLEN]; char peer[64]; int type; int fd; int lfd; jobject api; };
struct mapping { int used; int port; int fd; char owner[IDLEN]; char target[64]; int peer_port; };

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char dir[512] = "/tmp";
static int config_type;
static int listen_port;
static struct host hosts[MAX];
static struct conn conns[MAX];
static struct mapping mappings[MAX];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void *listen_thread(void *arg);

static void start_thread(void *(*fn)(void *), long arg) {
    pthread_t t;
    pthread_create(&t, NULL, fn, (void *) arg);
    pthread_detach(t);
}

static int listen_on(int port) {
    struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(port) };
    socklen_t len = sizeof a;
    int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (fd < 0 || bind(fd, (struct sockaddr *) &a, sizeof a) < 0 || listen(fd, 16) < 0
            || getsockname(fd, (struct sockaddr *) &a, &len) < 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    return fd;
}

static int bound_port(int fd) {
    struct sockaddr_in a;
    socklen_t len = sizeof a;
    getsockname(fd, (struct sockaddr *) &a, &len);
    return ntohs(a.sin_port);
}

/* "127.0.0.1:port" (or a bare port) */
static int connect_to(const char *addr, int port) {
    struct sockaddr_in a = { .sin_family = AF_INET };
    char host[64] = "127.0.0.1";
    const char *colon = addr ? strrchr(addr, ':') : NULL;
    int fd;
    if (colon) {
        snprintf(host, sizeof host, "%.*s", (int) (colon - addr), addr);
        port = atoi(colon + 1);
    }
    a.sin_port = htons(port);
    if (inet_pton(AF_INET, host, &a.sin_addr) != 1) return -1;
    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd >= 0 && connect(fd, (struct sockaddr *) &a, sizeof a) < 0) {
        close(fd);
        return -1;
    }
    return fd;
}

static int send_all(int fd, const char *buf, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, buf, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        buf += w;
        n -= w;
    }
    return 0;
}

/* reads one line byte by byte, so nothing after it is taken from the socket */
static int read_line(int fd, char *buf, int size) {
    int n = 0;
    while (n < size - 1) {
        char c;
        if (recv(fd, &c, 1, 0) != 1) return -1;
        if (c == '\n') break;
        buf[n++] = c;
    }
    buf[n] = 0;
    return n;
}

/* copies both ways until both directions have ended */
static void *splice_thread(void *arg) {
    long fds = (long) arg;
    int a = (int) (fds >> 32), b = (int) (fds & 0xffffffff);
    int open_a = 1, open_b = 1;
    char buf[16384];
    while (open_a || open_b) {
        /* a direction that has ended is left out of the poll */
        struct pollfd p[2] = { { open_a ? a : -1, POLLIN, 0 }, { open_b ? b : -1, POLLIN, 0 } };
        if (poll(p, 2, -1) < 0 && errno != EINTR) break;
        for (int i = 0; i < 2; i++) {
            int from = i ? b : a, to = i ? a : b;
            if (p[i].fd < 0 || !(p[i].revents & (POLLIN | POLLHUP | POLLERR))) continue;
            ssize_t r = recv(from, buf, sizeof buf, 0);
            if (r <= 0 || send_all(to, buf, r) < 0) {
                shutdown(to, SHUT_WR);
                if (i) open_b = 0; else open_a = 0;
            }
        }
    }
    close(a);
    close(b);
    return NULL;
}

static void splice_fds(int a, int b) {
    start_thread(splice_thread, ((long) a << 32) | (unsigned int) b);
}

/* calls void name(String clientId, String serverId, String peer, int type) on the TunnelAPIs object */
static void callback(jobject api, const char *name, const char *client_id, const char *server_id, const char *peer, int type) {
    JNIEnv *env;
    int attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) != JNI_OK) return;
        attached = 1;
    }
    jclass cls = (*env)->GetObjectClass(env, api);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
    if (m) {
        jstring c = (*env)->NewStringUTF(env, client_id), s = (*env)->NewStringUTF(env, server_id),
                p = (*env)->NewStringUTF(env, peer);
        (*env)->CallVoidMethod(env, api, m, c, s, p, type);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    if (attached) (*vm)->DetachCurrentThread(vm);
}

/* a client's control connection, on either end: waits for it to end */
static void *conn_thread(void *arg) {
    struct conn *c = &conns[(long) arg];
    char buf[256], client_id[IDLEN], host_id[IDLEN], peer[64];
    jobject api;
    int lost, type;
    while (recv(c->fd, buf, sizeof buf, 0) > 0) {
    }
    pthread_mutex_lock(&lock);
    /* a connection still in use was ended by the other side */
    lost = c->used && c->client_side;
    snprintf(client_id, sizeof client_id, "%s", c->client_id);
    snprintf(host_id, sizeof host_id, "%s", c->host_id);
    snprintf(peer, sizeof peer, "%s", c->peer);
    type = c->type;
    api = c->api;
    close(c->fd);
    shutdown(c->lfd, SHUT_RDWR);
    c->used = 0;
    pthread_mutex_unlock(&lock);
    if (lost) {
        /* the mappings that went through this connection go with it */
        pthread_mutex_lock(&lock);
        for (int i = 0; i < MAX; i++)
            if (mappings[i].used && strcmp(mappings[i].owner, client_id) == 0) shutdown(mappings[i].fd, SHUT_RDWR);
        pthread_mutex_unlock(&lock);
        callback(api, "clientDisConnectionCB", client_id, host_id, peer, type);
    }
    if (api) {
        JNIEnv *env;
        if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) == JNI_OK) {
            (*env)->DeleteGlobalRef(env, api);
            (*vm)->DetachCurrentThread(vm);
        }
    }
    return NULL;
}

static int new_conn(void) {
    for (int i = 0; i < MAX; i++)
        if (!conns[i].used) {
            memset(&conns[i], 0, sizeof conns[i]);
            conns[i].used = 1;
            return i;
        }
    return -1;
}

/* one connection to this process's tunnel listener: "HELLO <host ID> <type> <client address>" or "PORT <port>" */
static void *incoming_thread(void *arg) {
    int fd = (int) (long) arg, port, type, i;
    char line[512], id[IDLEN], peer[64];
    if (read_line(fd, line, sizeof line) < 0) {
        close(fd);
        return NULL;
    }
    if (sscanf(line, "PORT %d", &port) == 1) {
        int target = connect_to(NULL, port);
        if (target < 0) close(fd);
        else splice_fds(fd, target);
        return NULL;
    }
    if (sscanf(line, "HELLO %159s %d %63s", id, &type, peer) != 3) {
        close(fd);
        return NULL;
    }
    int lfd = listen_on(0);
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX && !(hosts[i].used && strcmp(hosts[i].id, id) == 0); i++) {
    }
    int c = i < MAX && lfd >= 0 ? new_conn() : -1;
    if (c < 0) {
        pthread_mutex_unlock(&lock);
        send_all(fd, "NO\n", 3);
        close(fd);
        if (lfd >= 0) close(lfd);
        return NULL;
    }
    struct conn *cn = &conns[c];
    snprintf(cn->host_id, IDLEN, "%s", id);
    snprintf(cn->client_id, IDLEN, "%s_%d", id, ++hosts[i].next);
    snprintf(cn->peer, sizeof cn->peer, "%s", peer);
    cn->type = type;
    cn->fd = fd;
    cn->lfd = lfd;
    jobject api = hosts[i].api;
    snprintf(line, sizeof line, "OK %s 127.0.0.1:%d\n", cn->client_id, bound_port(lfd));
    snprintf(id, sizeof id, "%s", cn->client_id);
    pthread_mutex_unlock(&lock);
    start_thread(listen_thread, lfd);
    /* the host hears the client before the client's start returns, so a host stopped after it has no call pending */
    callback(api, "hostConnectionCB", id, cn->host_id, peer, type);
    send_all(fd, line, strlen(line));
    conn_thread((void *) (long) c);
    return NULL;
}

static void *listen_thread(void *arg) {
    int lfd = (int) (long) arg;
    for (;;) {
        int fd = accept(lfd, NULL, NULL);
        if (fd < 0) {
            if (errno == EINTR || errno == ECONNABORTED) continue;
            break;
        }
        start_thread(incoming_thread, fd);
    }
    close(lfd);
    return NULL;
}

static int ensure_listener(void) {
    if (listen_port > 0) return 0;
    int fd = listen_on(0);
    if (fd < 0) return -1;
    listen_port = bound_port(fd);
    start_thread(listen_thread, fd);
    return 0;
}

static void set_dir(JNIEnv *env, jstring path) {
    if (!path) return;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (*p) snprintf(dir, sizeof dir, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    mkdir(dir, 0755);
}

/* the client-side connection named by its client ID, its peer address or its host ID */
static struct conn *find_conn(const char *key) {
    for (int i = 0; i < MAX; i++) {
        struct conn *c = &conns[i];
        if (c->used && c->client_side
                && (strcmp(c->client_id, key) == 0 || strcmp(c->peer, key) == 0 || strcmp(c->host_id, key) == 0))
            return c;
    }
    return NULL;
}

static void *mapping_thread(void *arg) {
    struct mapping *m = &mappings[(long) arg];
    int lfd = m->fd, peer_port = m->peer_port;
    char target[64], line[32];
    snprintf(target, sizeof target, "%s", m->target);
    for (;;) {
        int fd = accept(lfd, NULL, NULL);
        if (fd < 0) {
            if (errno == EINTR || errno == ECONNABORTED) continue;
            break;
        }
        int out = connect_to(target, 0);
        snprintf(line, sizeof line, "PORT %d\n", peer_port);
        if (out < 0 || send_all(out, line, strlen(line)) < 0) {
            close(fd);
            if (out >= 0) close(out);
            continue;
        }
        splice_fds(fd, out);
    }
    pthread_mutex_lock(&lock);
    close(lfd);
    m->used = 0;
    pthread_mutex_unlock(&lock);
    return NULL;
}

/* returns the local port listened on (a free one when 0 is asked for), or -1 */
static int add_mapping(const char *owner, const char *target, int local_port, int peer_port) {
    int fd = listen_on(local_port);
    if (fd < 0) return -1;
    pthread_mutex_lock(&lock);
    for (long i = 0; i < MAX; i++) {
        struct mapping *m = &mappings[i];
        if (m->used) continue;
        m->used = 1;
        m->fd = fd;
        m->port = bound_port(fd);
        m->peer_port = peer_port;
        snprintf(m->owner, IDLEN, "%s", owner);
        snprintf(m->target, sizeof m->target, "%s", target);
        pthread_mutex_unlock(&lock);
        start_thread(mapping_thread, i);
        return m->port;
    }
    pthread_mutex_unlock(&lock);
    close(fd);
    return -1;
}

static int del_mapping(const char *key, int local_port) {
    int r = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX; i++) {
        struct mapping *m = &mappings[i];
        if (m->used && m->port == local_port && (strcmp(m->owner, key) == 0 || strcmp(m->target, key) == 0)) {
            shutdown(m->fd, SHUT_RDWR);
            r = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return r;
}

#define STR(s) const char *s = (*env)->GetStringUTFChars(env, j_##s, NULL)
#define FREE(s) (*env)->ReleaseStringUTFChars(env, j_##s, s)

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_init(JNIEnv *env, jobject self, jstring path) {
    pthread_mutex_lock(&lock);
    set_dir(env, path);
    int r = ensure_listener();
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_getM2MVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "m2m loopback stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_setConfigPath(JNIEnv *env, jobject self, jstring path) {
    pthread_mutex_lock(&lock);
    set_dir(env, path);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_setConfigType(JNIEnv *env, jobject self, jint type) {
    config_type = type;
    return 0;
}

/* protocol is a mask of the connection types allowed (1, 2, 4, 8); on loopback the lowest is used */
JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_startConnClient(JNIEnv *env, jobject self, jint protocol,
        jstring j_local, jstring j_remote) {
    char file[700], host[64] = "", line[512], id[IDLEN], client_id[IDLEN];
    int type = 1;
    while (type <= 8 && !(protocol & type)) type <<= 1;
    if (type > 8 || !j_remote) return NULL;
    STR(remote);
    snprintf(id, sizeof id, "%s", remote);
    FREE(remote);
    pthread_mutex_lock(&lock);
    snprintf(file, sizeof file, "%s/%s", dir, id);
    pthread_mutex_unlock(&lock);
    FILE *f = fopen(file, "r");
    if (!f) return NULL;
    int ok = fscanf(f, "%63s", host) == 1;
    fclose(f);
    int fd = ok ? connect_to(host, 0) : -1;
    if (fd < 0) return NULL;
    int lfd = listen_on(0);
    snprintf(line, sizeof line, "HELLO %s %d 127.0.0.1:%d\n", id, type, lfd >= 0 ? bound_port(lfd) : 0);
    if (lfd < 0 || send_all(fd, line, strlen(line)) < 0 || read_line(fd, line, sizeof line) < 0
            || sscanf(line, "OK %159s %63s", client_id, host) != 2) {
        close(fd);
        if (lfd >= 0) close(lfd);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int c = new_conn();
    if (c < 0) {
        pthread_mutex_unlock(&lock);
        close(fd);
        close(lfd);
        return NULL;
    }
    struct conn *cn = &conns[c];
    cn->client_side = 1;
    snprintf(cn->host_id, IDLEN, "%s", id);
    snprintf(cn->client_id, IDLEN, "%s", client_id);
    snprintf(cn->peer, sizeof cn->peer, "%s", host);
    cn->type = type;
    cn->fd = fd;
    cn->lfd = lfd;
    cn->api = (*env)->NewGlobalRef(env, self);
    pthread_mutex_unlock(&lock);
    start_thread(listen_thread, lfd);
    start_thread(conn_thread, c);
    return (*env)->NewStringUTF(env, host);
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_stopConnClient(JNIEnv *env, jobject self, jstring j_peer) {
    if (!j_peer) return -1;
    STR(peer);
    pthread_mutex_lock(&lock);
    struct conn *c = find_conn(peer);
    if (c) {
        /* ended here, so no lost-connection callback */
        c->client_side = 0;
        for (int i = 0; i < MAX; i++)
            if (mappings[i].used && strcmp(mappings[i].owner, c->client_id) == 0) shutdown(mappings[i].fd, SHUT_RDWR);
        shutdown(c->fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    FREE(peer);
    return c ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_startConnHost(JNIEnv *env, jobject self, jint protocol,
        jstring j_local, jstring j_id) {
    char file[700];
    int i, r = -1;
    if (!j_id) return -1;
    STR(id);
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX && hosts[i].used; i++) {
    }
    if (i < MAX && ensure_listener() == 0) {
        snprintf(file, sizeof file, "%s/%s", dir, id);
        FILE *f = fopen(file, "w");
        if (f) {
            fprintf(f, "127.0.0.1:%d\n", listen_port);
            fclose(f);
            hosts[i].used = 1;
            hosts[i].next = 0;
            snprintf(hosts[i].id, IDLEN, "%s", id);
            hosts[i].api = (*env)->NewGlobalRef(env, self);
            r = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    FREE(id);
    return r;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_stopConnHost(JNIEnv *env, jobject self, jstring j_id) {
    char file[700];
    int r = -1;
    if (!j_id) return -1;
    STR(id);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX; i++) {
        if (!hosts[i].used || strcmp(hosts[i].id, id) != 0) continue;
        hosts[i].used = 0;
        (*env)->DeleteGlobalRef(env, hosts[i].api);
        snprintf(file, sizeof file, "%s/%s", dir, id);
        unlink(file);
        r = 0;
    }
    /* the clients' control connections end, and the clients are told */
    for (int i = 0; i < MAX; i++)
        if (conns[i].used && !conns[i].client_side && strcmp(conns[i].host_id, id) == 0) shutdown(conns[i].fd, SHUT_RDWR);
    pthread_mutex_unlock(&lock);
    FREE(id);
    return r;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_GetClientTunnelConnType(JNIEnv *env, jobject self, jstring j_key) {
    if (!j_key) return -1;
    STR(key);
    pthread_mutex_lock(&lock);
    struct conn *c = find_conn(key);
    int type = c ? c->type : -1;
    pthread_mutex_unlock(&lock);
    FREE(key);
    return type;
}

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_GetClientTunnelPeerAddress(JNIEnv *env, jobject self, jstring j_key) {
    char peer[64] = "";
    if (!j_key) return NULL;
    STR(key);
    pthread_mutex_lock(&lock);
    struct conn *c = find_conn(key);
    if (c) snprintf(peer, sizeof peer, "%s", c->peer);
    pthread_mutex_unlock(&lock);
    FREE(key);
    return *peer ? (*env)->NewStringUTF(env, peer) : NULL;
}

/* connections to localPort here go to peerPort at the device's end */
JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_addClientPortMapping(JNIEnv *env, jobject self, jstring j_key,
        jint local_port, jint peer_port) {
    char owner[IDLEN] = "", target[64] = "";
    if (!j_key) return -1;
    STR(key);
    pthread_mutex_lock(&lock);
    struct conn *c = find_conn(key);
    if (c) {
        snprintf(owner, sizeof owner, "%s", c->client_id);
        snprintf(target, sizeof target, "%s", c->peer);
    }
    pthread_mutex_unlock(&lock);
    FREE(key);
    return *owner ? add_mapping(owner, target, local_port, peer_port) : -1;
}

/* connections to localPort on the host go to peerPort at the client's end */
JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_addHostPortMapping(JNIEnv *env, jobject self, jstring j_server,
        jstring j_peer, jint local_port, jint peer_port) {
    if (!j_server || !j_peer) return -1;
    STR(server);
    STR(peer);
    int r = add_mapping(server, peer, local_port, peer_port);
    FREE(server);
    FREE(peer);
    return r;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_delClientPortMapping(JNIEnv *env, jobject self, jstring j_peer, jint local_port) {
    if (!j_peer) return -1;
    STR(peer);
    int r = del_mapping(peer, local_port);
    FREE(peer);
    return r;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_delHostPortMapping(JNIEnv *env, jobject self, jstring j_server,
        jstring j_peer, jint local_port) {
    if (!j_server || !j_peer) return -1;
    STR(server);
    STR(peer);
    int r = del_mapping(peer, local_port);
    FREE(server);
    FREE(peer);
    return r;
}
