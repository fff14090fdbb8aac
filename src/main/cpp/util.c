/*
 * The app's JNI library "util": each native method of the pages sends one request to the
 * provider's API server and returns its answer. The server's address is the system property
 * "xinhuo.api" (host:port). A request is one line: the method's name and its arguments, each
 * after a tab (a null string goes as empty); the answer is everything the server sends back
 * before it closes the connection.
 */
#include <jni.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    char *data;
    size_t len, cap;
} buf_t;

static void put(buf_t *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->data = realloc(b->data, b->cap);
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = 0;
}

/* Appends a tab and the argument, its own tabs and line ends turned to spaces. */
static void put_arg(buf_t *b, const char *s) {
    put(b, "\t", 1);
    size_t start = b->len;
    put(b, s, strlen(s));
    for (char *p = b->data + start; *p; p++) {
        if (*p == '\t' || *p == '\n' || *p == '\r') *p = ' ';
    }
}

static void put_jstring(JNIEnv *env, buf_t *b, jstring s) {
    if (s == NULL) {
        put_arg(b, "");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    put_arg(b, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Connects to the address in the system property xinhuo.api; -1 when that can't be done. */
static int connect_api(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "xinhuo.api"));
    if (value == NULL) return -1;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char host[256];
    strncpy(host, chars, sizeof host - 1);
    host[sizeof host - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, value, chars);
    char *port = strrchr(host, ':');
    if (port == NULL) return -1;
    *port++ = 0;
    struct addrinfo hints = {0}, *res, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval timeout = {15, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/*
 * Sends the request op(args) and returns the answer (free it), or NULL when the server can't be
 * reached. In types, 's' is a jstring, 'i' a jint and 'c' a C string.
 */
static char *call(JNIEnv *env, const char *op, const char *types, ...) {
    buf_t req = {0}, ans = {0};
    put(&req, op, strlen(op));
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        char num[16];
        if (*t == 's') {
            put_jstring(env, &req, va_arg(ap, jstring));
        } else if (*t == 'i') {
            snprintf(num, sizeof num, "%d", (int) va_arg(ap, jint));
            put_arg(&req, num);
        } else {
            put_arg(&req, va_arg(ap, const char *));
        }
    }
    va_end(ap);
    put(&req, "\n", 1);
    int fd = connect_api(env);
    ssize_t n = fd < 0 ? -1 : 0;
    for (size_t sent = 0; fd >= 0 && sent < req.len; sent += n) {
        if ((n = send(fd, req.data + sent, req.len - sent, MSG_NOSIGNAL)) <= 0) break;
    }
    free(req.data);
    if (n < 0) {
        if (fd >= 0) close(fd);
        return NULL;
    }
    char chunk[4096];
    put(&ans, "", 0);
    while ((n = recv(fd, chunk, sizeof chunk, 0)) > 0) put(&ans, chunk, n);
    close(fd);
    if (n < 0) {
        free(ans.data);
        return NULL;
    }
    return ans.data;
}

static jstring as_string(JNIEnv *env, char *answer, const char *failure) {
    jstring s = (*env)->NewStringUTF(env, answer != NULL ? answer : failure);
    free(answer);
    return s;
}

/* The answer as a number; -1 when there is none. */
static jint as_int(char *answer) {
    jint value = answer != NULL && *answer ? (jint) strtol(answer, NULL, 10) : -1;
    free(answer);
    return value;
}

#define FN(type, cls, name) JNIEXPORT type JNICALL Java_com_galdaria_xinhuo_fragment_proxy_##cls##_##name
#define ENV JNIEnv *env, jobject self

/* LoginFragment: its caller decompresses the answer, so it asks for the zlib form. */
FN(jstring, LoginFragment, Userlogin)(ENV, jstring user, jstring pass) {
    return as_string(env, call(env, "Userlogin", "ssc", user, pass, "zlib"), "NETWORK_ERR");
}

/* ProxyFragment */
FN(jstring, ProxyFragment, Userlogin)(ENV, jstring user, jstring pass) {
    return as_string(env, call(env, "Userlogin", "ss", user, pass), "NETWORK_ERR");
}
FN(jint, ProxyFragment, UnRadiusConnect)(ENV, jstring session, jint userId, jstring user, jint serverId,
                                         jstring host, jstring callingId, jint authId) {
    return as_int(call(env, "UnRadiusConnect", "sisissi", session, userId, user, serverId, host, callingId, authId));
}
FN(jint, ProxyFragment, UnRadiusDisConnect)(ENV, jstring session) {
    return as_int(call(env, "UnRadiusDisConnect", "s", session));
}
FN(jint, ProxyFragment, RadiusConnect)(ENV, jstring user, jint serverId) {
    return as_int(call(env, "RadiusConnect", "si", user, serverId));
}
FN(jint, ProxyFragment, RadiusDisConnect)(ENV, jstring user) {
    return as_int(call(env, "RadiusDisConnect", "s", user));
}
FN(jint, ProxyFragment, CheckMaxOnline)(ENV, jint userId, jstring user) {
    return as_int(call(env, "CheckMaxOnline", "is", userId, user));
}
FN(jint, ProxyFragment, GetServerRecent)(ENV, jint count, jint userId) {
    return as_int(call(env, "GetServerRecent", "ii", count, userId));
}
FN(jstring, ProxyFragment, ReqAuth)(ENV, jint shareGroupId) {
    return as_string(env, call(env, "ReqAuth", "i", shareGroupId), "");
}
FN(jstring, ProxyFragment, GetServerDetail)(ENV, jint userId, jstring user, jint serverId) {
    return as_string(env, call(env, "GetServerDetail", "isi", userId, user, serverId), "");
}
FN(jstring, ProxyFragment, GetCertDetail)(ENV, jint isRadius, jstring user, jint certpoolId) {
    return as_string(env, call(env, "GetCertDetail", "isi", isRadius, user, certpoolId), "");
}
FN(jint, ProxyFragment, RefreshOnline)(ENV, jstring session) {
    return as_int(call(env, "RefreshOnline", "s", session));
}
FN(void, ProxyFragment, SyncHistory)(ENV, jint userId, jint serverId, jstring session, jint isRadius) {
    free(call(env, "SyncHistory", "iisi", userId, serverId, session, isRadius));
}
FN(void, ProxyFragment, DelHistoryForUserID)(ENV, jint userId) {
    free(call(env, "DelHistoryForUserID", "i", userId));
}
FN(jstring, ProxyFragment, GetHistorySessionForUserID)(ENV, jint userId) {
    return as_string(env, call(env, "GetHistorySessionForUserID", "i", userId), "");
}
FN(jstring, ProxyFragment, GetHistoryForUserName)(ENV, jstring user) {
    return as_string(env, call(env, "GetHistoryForUserName", "s", user), "");
}
FN(void, ProxyFragment, DelHistoryForUserName)(ENV, jstring user) {
    free(call(env, "DelHistoryForUserName", "s", user));
}

/* RegisterFragment */
FN(jint, RegisterFragment, ClientRegister)(ENV, jstring account, jstring pwd, jstring mobile, jstring smsCode,
                                           jstring clientIp) {
    return as_int(call(env, "ClientRegister", "sssss", account, pwd, mobile, smsCode, clientIp));
}
FN(jint, RegisterFragment, SendSms)(ENV, jstring phone) {
    return as_int(call(env, "SendSms", "s", phone));
}
FN(jstring, RegisterFragment, GetSendSmsMessage)(ENV) {
    return as_string(env, call(env, "GetSendSmsMessage", ""), "");
}

/* The server pickers */
static void sync_server_recent(JNIEnv *env, jint userId, jint serverId) {
    free(call(env, "SyncServerRecent", "ii", userId, serverId));
}
static jstring get_detail(JNIEnv *env, jint userId, jstring token, jstring type) {
    return as_string(env, call(env, "GetDetail", "iss", userId, token, type), "");
}
FN(void, SearchServerListFragment, SyncServerRecent)(ENV, jint userId, jint serverId) {
    sync_server_recent(env, userId, serverId);
}
FN(jstring, SearchServerListFragment, GetDetail)(ENV, jint userId, jstring token, jstring type) {
    return get_detail(env, userId, token, type);
}
FN(void, ServersCityGroupFragment, SyncServerRecent)(ENV, jint userId, jint serverId) {
    sync_server_recent(env, userId, serverId);
}
FN(jstring, ServersCityGroupFragment, GetDetail)(ENV, jint userId, jstring token, jstring type) {
    return get_detail(env, userId, token, type);
}
FN(jstring, ServerProvinceGroupFragment, GetDetail)(ENV, jint userId, jstring token, jstring type) {
    return get_detail(env, userId, token, type);
}
FN(jstring, ServersFragment, GetDetail)(ENV, jint userId, jstring token, jstring type) {
    return get_detail(env, userId, token, type);
}
