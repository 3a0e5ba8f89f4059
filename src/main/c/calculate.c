/*
 * libcalculateStaticReg: the formula evaluator behind com.solrito.blesdk.util.CalculateJNIUtil
 * (JNI, statically registered names).
 *
 * A formula is an expression over the input bytes. Its result is returned as text; any error
 * (syntax, unknown name, index out of range, division by zero ...) gives "".
 *
 *   formula   := [tag] expression
 *   tag       := "CDB" followed by letters/digits, e.g. CDBD0, CDBE001. After a tag:
 *                  "(" expression ["," name ...] ")"   the first item is the expression, the
 *                                                      names are read by the Java side only
 *                  ":" expression
 *                  nothing                             the result is the input, as hex
 *                  expression
 *
 * Values are numbers (64-bit integers or doubles), strings, or byte buffers.
 *   X            the input bytes (the value), Y the second input (empty when there is none)
 *   X[i]         byte i, 0-based, as a number 0..255
 *   a buffer used as a number is its unsigned big-endian value (at most 8 bytes)
 *   literals     123, 1.25, 0x1F, "text" or 'text' (escapes \" \' \\)
 *   operators    by falling precedence: unary - + ! ~ | * / % | + - | << >> | < <= > >= |
 *                == != | & | ^ | | | && | || | ?:    (C meaning; / always divides exactly, so
 *                7/2 is 3.5; + joins text when either side is a string; == != < > on strings
 *                compare text; && || ?: skip the side not taken)
 *   functions    len(v) sub(b,start[,count]) le(b) s8(v) s16(v) s32(v) bit(v,n)
 *                hex(v[,digits]) ascii(b) abs(v) min(a,b,...) max(a,b,...) pow(a,b)
 *                floor(v) ceil(v) int(v) round(v[,decimals]) fmt(v,decimals)
 *   result       numbers print as integers when whole, else with up to 6 decimals, trailing
 *                zeros dropped; buffers print as uppercase hex; strings as they are
 *
 * Names are case-insensitive.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef enum { V_NUM, V_STR, V_BYTES } VType;

typedef struct {
    VType t;
    int isint;               /* V_NUM: i holds the value, else d */
    long long i;
    double d;
    char *s;                 /* V_STR: NUL-terminated */
    unsigned char *b;        /* V_BYTES */
    int len;
} Value;

typedef struct {
    const char *p;
    const unsigned char *x;
    int xlen;
    const unsigned char *y;
    int ylen;
    int err;
    int skip;                /* > 0 while evaluating a branch that is not taken */
    int depth;
    void **mem;              /* every allocation, freed after the evaluation */
    int nmem;
    int capmem;
} Ctx;

static Value expr(Ctx *c);

/* ---------- memory and errors ---------- */

static void *ctx_alloc(Ctx *c, size_t size) {
    void *ptr = calloc(1, size + 1);
    if (ptr == NULL) {
        c->err = 1;
        return NULL;
    }
    if (c->nmem == c->capmem) {
        int cap = c->capmem == 0 ? 32 : c->capmem * 2;
        void **mem = realloc(c->mem, sizeof(void *) * cap);
        if (mem == NULL) {
            free(ptr);
            c->err = 1;
            return NULL;
        }
        c->mem = mem;
        c->capmem = cap;
    }
    c->mem[c->nmem++] = ptr;
    return ptr;
}

static void ctx_free(Ctx *c) {
    for (int i = 0; i < c->nmem; i++) free(c->mem[i]);
    free(c->mem);
    c->mem = NULL;
    c->nmem = c->capmem = 0;
}

/* Errors inside a skipped branch do not count. */
static void fail(Ctx *c) {
    if (!c->skip) c->err = 1;
}

static Value num_i(long long i) {
    Value v;
    memset(&v, 0, sizeof(v));
    v.t = V_NUM;
    v.isint = 1;
    v.i = i;
    return v;
}

static Value num_d(double d) {
    Value v;
    memset(&v, 0, sizeof(v));
    v.t = V_NUM;
    v.d = d;
    return v;
}

static Value str_v(Ctx *c, const char *s, size_t n) {
    Value v;
    memset(&v, 0, sizeof(v));
    v.t = V_STR;
    v.s = ctx_alloc(c, n);
    if (v.s != NULL && n > 0) memcpy(v.s, s, n);
    if (v.s == NULL) v.s = "";
    return v;
}

static Value bytes_v(Ctx *c, const unsigned char *b, int n) {
    Value v;
    memset(&v, 0, sizeof(v));
    v.t = V_BYTES;
    v.b = ctx_alloc(c, n > 0 ? (size_t) n : 1);
    if (v.b != NULL && n > 0) memcpy(v.b, b, (size_t) n);
    v.len = v.b == NULL ? 0 : n;
    return v;
}

/* ---------- conversions ---------- */

static double as_double(Value v) {
    return v.isint ? (double) v.i : v.d;
}

/* Parses a whole string as a number (decimal, real or 0x hex). */
static int parse_number_text(const char *s, Value *out) {
    while (isspace((unsigned char) *s)) s++;
    if (*s == '\0') return 0;
    char *end;
    if ((s[0] == '0' && (s[1] == 'x' || s[1] == 'X')) ||
        ((s[0] == '-' || s[0] == '+') && s[1] == '0' && (s[2] == 'x' || s[2] == 'X'))) {
        int neg = s[0] == '-';
        const char *h = s + (s[0] == '-' || s[0] == '+' ? 3 : 2);
        if (!isxdigit((unsigned char) *h)) return 0;
        unsigned long long u = strtoull(h, &end, 16);
        while (isspace((unsigned char) *end)) end++;
        if (*end != '\0') return 0;
        *out = num_i(neg ? -(long long) u : (long long) u);
        return 1;
    }
    long long i = strtoll(s, &end, 10);
    while (isspace((unsigned char) *end)) end++;
    if (*end == '\0') {
        *out = num_i(i);
        return 1;
    }
    double d = strtod(s, &end);
    while (isspace((unsigned char) *end)) end++;
    if (*end != '\0' || end == s) return 0;
    *out = num_d(d);
    return 1;
}

static Value to_num(Ctx *c, Value v) {
    if (v.t == V_NUM) return v;
    if (v.t == V_BYTES) {
        if (v.len > 8) {
            fail(c);
            return num_i(0);
        }
        unsigned long long u = 0;
        for (int k = 0; k < v.len; k++) u = (u << 8) | v.b[k];
        return num_i((long long) u);
    }
    Value out;
    if (parse_number_text(v.s, &out)) return out;
    fail(c);
    return num_i(0);
}

static long long to_int(Ctx *c, Value v) {
    Value n = to_num(c, v);
    if (n.isint) return n.i;
    if (isnan(n.d) || n.d >= 9.3e18 || n.d <= -9.3e18) {
        fail(c);
        return 0;
    }
    return (long long) n.d;
}

/* A number as text: whole values without decimals, others with up to 6, zeros dropped. */
static void format_num(Value v, char *buf, size_t size) {
    if (v.isint) {
        snprintf(buf, size, "%lld", v.i);
        return;
    }
    double d = v.d;
    if (d == trunc(d) && fabs(d) < 1e15) {
        snprintf(buf, size, "%.0f", d);
    } else {
        snprintf(buf, size, "%.6f", d);
        char *dot = strchr(buf, '.');
        if (dot != NULL) {
            char *e = buf + strlen(buf) - 1;
            while (e > dot && *e == '0') *e-- = '\0';
            if (e == dot) *e = '\0';
        }
    }
    if (strcmp(buf, "-0") == 0) strcpy(buf, "0");
}

static const char HEX_DIGITS[] = "0123456789ABCDEF";

static char *hex_of(Ctx *c, const unsigned char *b, int n) {
    char *s = ctx_alloc(c, (size_t) n * 2);
    if (s == NULL) return "";
    for (int k = 0; k < n; k++) {
        s[k * 2] = HEX_DIGITS[b[k] >> 4];
        s[k * 2 + 1] = HEX_DIGITS[b[k] & 0x0F];
    }
    return s;
}

static const char *to_text(Ctx *c, Value v) {
    if (v.t == V_STR) return v.s;
    if (v.t == V_BYTES) return hex_of(c, v.b, v.len);
    if (!v.isint && (isnan(v.d) || isinf(v.d))) {
        fail(c);
        return "";
    }
    char buf[64];
    format_num(v, buf, sizeof(buf));
    return str_v(c, buf, strlen(buf)).s;
}

static int truthy(Ctx *c, Value v) {
    if (v.t == V_STR) return v.s[0] != '\0';
    Value n = to_num(c, v);
    return n.isint ? n.i != 0 : n.d != 0;
}

/* ---------- lexing helpers ---------- */

static void skip_ws(Ctx *c) {
    while (isspace((unsigned char) *c->p)) c->p++;
}

/* Consumes op when it is next and is not the start of a longer operator listed in not_before. */
static int accept(Ctx *c, const char *op, const char *not_before) {
    skip_ws(c);
    size_t n = strlen(op);
    if (strncmp(c->p, op, n) != 0) return 0;
    if (not_before != NULL && c->p[n] != '\0' && strchr(not_before, c->p[n]) != NULL) return 0;
    c->p += n;
    return 1;
}

static void expect(Ctx *c, char ch) {
    skip_ws(c);
    if (*c->p == ch) {
        c->p++;
    } else {
        c->err = 1;
    }
}

/* ---------- functions ---------- */

#define MAX_ARGS 16

static Value call(Ctx *c, const char *name, Value *a, int n) {
#define ARGS(lo, hi) do { if (n < (lo) || n > (hi)) { c->err = 1; return num_i(0); } } while (0)
    if (strcasecmp(name, "len") == 0) {
        ARGS(1, 1);
        if (a[0].t == V_BYTES) return num_i(a[0].len);
        if (a[0].t == V_STR) return num_i((long long) strlen(a[0].s));
        fail(c);
        return num_i(0);
    }
    if (strcasecmp(name, "sub") == 0) {
        ARGS(2, 3);
        if (a[0].t != V_BYTES) {
            fail(c);
            return num_i(0);
        }
        long long start = to_int(c, a[1]);
        long long count = n == 3 ? to_int(c, a[2]) : a[0].len - start;
        if (start < 0 || count < 0 || start + count > a[0].len) {
            fail(c);
            return bytes_v(c, NULL, 0);
        }
        return bytes_v(c, a[0].b + start, (int) count);
    }
    if (strcasecmp(name, "le") == 0) {
        ARGS(1, 1);
        if (a[0].t != V_BYTES || a[0].len > 8) {
            fail(c);
            return num_i(0);
        }
        unsigned long long u = 0;
        for (int k = a[0].len - 1; k >= 0; k--) u = (u << 8) | a[0].b[k];
        return num_i((long long) u);
    }
    if (strcasecmp(name, "s8") == 0) {
        ARGS(1, 1);
        return num_i((int8_t) (to_int(c, a[0]) & 0xFF));
    }
    if (strcasecmp(name, "s16") == 0) {
        ARGS(1, 1);
        return num_i((int16_t) (to_int(c, a[0]) & 0xFFFF));
    }
    if (strcasecmp(name, "s32") == 0) {
        ARGS(1, 1);
        return num_i((int32_t) (to_int(c, a[0]) & 0xFFFFFFFFLL));
    }
    if (strcasecmp(name, "bit") == 0) {
        ARGS(2, 2);
        long long bitNo = to_int(c, a[1]);
        if (bitNo < 0 || bitNo > 63) {
            fail(c);
            return num_i(0);
        }
        return num_i((long long) (((unsigned long long) to_int(c, a[0]) >> bitNo) & 1));
    }
    if (strcasecmp(name, "hex") == 0) {
        ARGS(1, 2);
        if (a[0].t == V_BYTES) return str_v(c, hex_of(c, a[0].b, a[0].len), (size_t) a[0].len * 2);
        if (a[0].t == V_STR) {
            const char *h = hex_of(c, (const unsigned char *) a[0].s, (int) strlen(a[0].s));
            return str_v(c, h, strlen(h));
        }
        unsigned long long u = (unsigned long long) to_int(c, a[0]);
        long long digits = n == 2 ? to_int(c, a[1]) : 0;
        if (digits < 0 || digits > 16) {
            fail(c);
            return num_i(0);
        }
        char buf[20];
        if (digits > 0) {
            if (digits < 16) u &= (1ULL << (digits * 4)) - 1;
            snprintf(buf, sizeof(buf), "%0*llX", (int) digits, u);
        } else {
            snprintf(buf, sizeof(buf), "%llX", u);
            if (strlen(buf) % 2 != 0) {
                memmove(buf + 1, buf, strlen(buf) + 1);
                buf[0] = '0';
            }
        }
        return str_v(c, buf, strlen(buf));
    }
    if (strcasecmp(name, "ascii") == 0) {
        ARGS(1, 1);
        if (a[0].t == V_STR) return a[0];
        if (a[0].t != V_BYTES) {
            fail(c);
            return num_i(0);
        }
        /* Printable 0x21..0x7E kept, anything else a space, as ByteUtil.convertHexToASC. */
        char *s = ctx_alloc(c, (size_t) a[0].len);
        if (s == NULL) return num_i(0);
        for (int k = 0; k < a[0].len; k++) {
            unsigned char ch = a[0].b[k];
            s[k] = (ch > 0x20 && ch <= 0x7E) ? (char) ch : ' ';
        }
        return str_v(c, s, (size_t) a[0].len);
    }
    if (strcasecmp(name, "abs") == 0) {
        ARGS(1, 1);
        Value v = to_num(c, a[0]);
        return v.isint ? num_i(v.i < 0 ? -v.i : v.i) : num_d(fabs(v.d));
    }
    if (strcasecmp(name, "min") == 0 || strcasecmp(name, "max") == 0) {
        ARGS(1, MAX_ARGS);
        int isMax = strcasecmp(name, "max") == 0;
        Value best = to_num(c, a[0]);
        for (int k = 1; k < n; k++) {
            Value v = to_num(c, a[k]);
            int better = isMax ? as_double(v) > as_double(best) : as_double(v) < as_double(best);
            if (better) best = v;
        }
        return best;
    }
    if (strcasecmp(name, "pow") == 0) {
        ARGS(2, 2);
        return num_d(pow(as_double(to_num(c, a[0])), as_double(to_num(c, a[1]))));
    }
    if (strcasecmp(name, "floor") == 0 || strcasecmp(name, "ceil") == 0 || strcasecmp(name, "int") == 0) {
        ARGS(1, 1);
        Value v = to_num(c, a[0]);
        if (v.isint) return v;
        double d = strcasecmp(name, "floor") == 0 ? floor(v.d) : strcasecmp(name, "ceil") == 0 ? ceil(v.d) : trunc(v.d);
        if (fabs(d) < 9.2e18) return num_i((long long) d);
        return num_d(d);
    }
    if (strcasecmp(name, "round") == 0) {
        ARGS(1, 2);
        Value v = to_num(c, a[0]);
        long long decimals = n == 2 ? to_int(c, a[1]) : 0;
        if (v.isint) return v;
        if (decimals < 0 || decimals > 15) {
            fail(c);
            return num_i(0);
        }
        double scale = pow(10.0, (double) decimals);
        double d = round(v.d * scale) / scale;
        if (decimals == 0 && fabs(d) < 9.2e18) return num_i((long long) d);
        return num_d(d);
    }
    if (strcasecmp(name, "fmt") == 0) {
        ARGS(2, 2);
        double d = as_double(to_num(c, a[0]));
        long long decimals = to_int(c, a[1]);
        if (decimals < 0 || decimals > 15 || isnan(d) || isinf(d)) {
            fail(c);
            return num_i(0);
        }
        char buf[64];
        snprintf(buf, sizeof(buf), "%.*f", (int) decimals, d);
        return str_v(c, buf, strlen(buf));
    }
    c->err = 1;   /* unknown function: a formula error even in a skipped branch */
    return num_i(0);
#undef ARGS
}

/* ---------- parser / evaluator ---------- */

static Value primary(Ctx *c) {
    skip_ws(c);
    const char *p = c->p;
    if (*p == '(') {
        c->p++;
        Value v = expr(c);
        expect(c, ')');
        return v;
    }
    if (*p == '"' || *p == '\'') {
        char quote = *p++;
        size_t cap = strlen(p);
        char *buf = ctx_alloc(c, cap);
        if (buf == NULL) return num_i(0);
        size_t n = 0;
        while (*p != '\0' && *p != quote) {
            if (*p == '\\' && p[1] != '\0') p++;
            buf[n++] = *p++;
        }
        if (*p != quote) {
            c->err = 1;
            return num_i(0);
        }
        c->p = p + 1;
        return str_v(c, buf, n);
    }
    if (isdigit((unsigned char) *p) || (*p == '.' && isdigit((unsigned char) p[1]))) {
        char *end;
        if (p[0] == '0' && (p[1] == 'x' || p[1] == 'X')) {
            if (!isxdigit((unsigned char) p[2])) {
                c->err = 1;
                return num_i(0);
            }
            unsigned long long u = strtoull(p + 2, &end, 16);
            c->p = end;
            return num_i((long long) u);
        }
        const char *q = p;
        while (isdigit((unsigned char) *q)) q++;
        if (*q == '.' || *q == 'e' || *q == 'E') {
            double d = strtod(p, &end);
            c->p = end;
            return num_d(d);
        }
        long long i = strtoll(p, &end, 10);
        c->p = end;
        return num_i(i);
    }
    if (isalpha((unsigned char) *p) || *p == '_') {
        char name[32];
        size_t n = 0;
        while (isalnum((unsigned char) *p) || *p == '_') {
            if (n < sizeof(name) - 1) name[n++] = *p;
            p++;
        }
        name[n] = '\0';
        c->p = p;
        skip_ws(c);
        if (*c->p == '(') {
            c->p++;
            Value args[MAX_ARGS];
            int argc = 0;
            skip_ws(c);
            if (*c->p != ')') {
                do {
                    Value v = expr(c);
                    if (argc < MAX_ARGS) {
                        args[argc++] = v;
                    } else {
                        c->err = 1;
                    }
                } while (accept(c, ",", NULL) && !c->err);
            }
            expect(c, ')');
            if (c->err) return num_i(0);
            return call(c, name, args, argc);
        }
        if (strcasecmp(name, "X") == 0) return bytes_v(c, c->x, c->xlen);
        if (strcasecmp(name, "Y") == 0) return bytes_v(c, c->y, c->ylen);
        c->err = 1;   /* unknown name */
        return num_i(0);
    }
    c->err = 1;
    return num_i(0);
}

static Value postfix(Ctx *c) {
    Value v = primary(c);
    while (!c->err && accept(c, "[", NULL)) {
        Value idx = expr(c);
        expect(c, ']');
        long long k = to_int(c, idx);
        if (v.t != V_BYTES || k < 0 || k >= v.len) {
            fail(c);
            v = num_i(0);
        } else {
            v = num_i(v.b[k]);
        }
    }
    return v;
}

static Value unary(Ctx *c) {
    if (++c->depth > 200) {
        c->err = 1;
        return num_i(0);
    }
    Value r;
    if (accept(c, "-", NULL)) {
        Value v = to_num(c, unary(c));
        r = v.isint ? num_i(-v.i) : num_d(-v.d);
    } else if (accept(c, "+", NULL)) {
        r = to_num(c, unary(c));
    } else if (accept(c, "!", "=")) {
        r = num_i(!truthy(c, unary(c)));
    } else if (accept(c, "~", NULL)) {
        r = num_i(~to_int(c, unary(c)));
    } else {
        r = postfix(c);
    }
    c->depth--;
    return r;
}

static Value arith(Ctx *c, char op, Value a, Value b) {
    if (op == '+' && (a.t == V_STR || b.t == V_STR)) {
        const char *sa = to_text(c, a);
        const char *sb = to_text(c, b);
        size_t la = strlen(sa), lb = strlen(sb);
        char *s = ctx_alloc(c, la + lb);
        if (s == NULL) return num_i(0);
        memcpy(s, sa, la);
        memcpy(s + la, sb, lb);
        return str_v(c, s, la + lb);
    }
    a = to_num(c, a);
    b = to_num(c, b);
    if (op == '/') {
        double db = as_double(b);
        if (db == 0) {
            fail(c);
            return num_i(0);
        }
        if (a.isint && b.isint && b.i != -1 && a.i % b.i == 0) return num_i(a.i / b.i);
        return num_d(as_double(a) / db);
    }
    if (op == '%') {
        if (as_double(b) == 0) {
            fail(c);
            return num_i(0);
        }
        if (a.isint && b.isint) return num_i(b.i == -1 ? 0 : a.i % b.i);
        return num_d(fmod(as_double(a), as_double(b)));
    }
    if (a.isint && b.isint) {
        unsigned long long ua = (unsigned long long) a.i, ub = (unsigned long long) b.i;
        if (op == '+') return num_i((long long) (ua + ub));
        if (op == '-') return num_i((long long) (ua - ub));
        if (op == '*') return num_i((long long) (ua * ub));
    }
    double da = as_double(a), db = as_double(b);
    if (op == '+') return num_d(da + db);
    if (op == '-') return num_d(da - db);
    return num_d(da * db);
}

static Value mult(Ctx *c) {
    Value v = unary(c);
    for (;;) {
        char op;
        if (accept(c, "*", NULL)) op = '*';
        else if (accept(c, "/", NULL)) op = '/';
        else if (accept(c, "%", NULL)) op = '%';
        else break;
        Value r = unary(c);
        v = arith(c, op, v, r);
    }
    return v;
}

static Value additive(Ctx *c) {
    Value v = mult(c);
    for (;;) {
        char op;
        if (accept(c, "+", NULL)) op = '+';
        else if (accept(c, "-", NULL)) op = '-';
        else break;
        Value r = mult(c);
        v = arith(c, op, v, r);
    }
    return v;
}

static Value shift(Ctx *c) {
    Value v = additive(c);
    for (;;) {
        int left;
        if (accept(c, "<<", NULL)) left = 1;
        else if (accept(c, ">>", NULL)) left = 0;
        else break;
        Value r = additive(c);
        long long a = to_int(c, v), n = to_int(c, r);
        if (n < 0 || n > 63) {
            fail(c);
            v = num_i(0);
        } else {
            v = num_i(left ? (long long) ((unsigned long long) a << n) : a >> n);
        }
    }
    return v;
}

/* -1, 0 or 1; text when either side is a string, numbers otherwise. */
static int compare(Ctx *c, Value a, Value b) {
    if (a.t == V_STR || b.t == V_STR) {
        int r = strcmp(to_text(c, a), to_text(c, b));
        return (r > 0) - (r < 0);
    }
    Value na = to_num(c, a), nb = to_num(c, b);
    if (na.isint && nb.isint) return (na.i > nb.i) - (na.i < nb.i);
    double da = as_double(na), db = as_double(nb);
    return (da > db) - (da < db);
}

static Value relational(Ctx *c) {
    Value v = shift(c);
    for (;;) {
        int op;
        if (accept(c, "<=", NULL)) op = 1;
        else if (accept(c, ">=", NULL)) op = 2;
        else if (accept(c, "<", "<")) op = 3;
        else if (accept(c, ">", ">")) op = 4;
        else break;
        Value r = shift(c);
        int cmp = compare(c, v, r);
        v = num_i(op == 1 ? cmp <= 0 : op == 2 ? cmp >= 0 : op == 3 ? cmp < 0 : cmp > 0);
    }
    return v;
}

static Value equality(Ctx *c) {
    Value v = relational(c);
    for (;;) {
        int eq;
        if (accept(c, "==", NULL)) eq = 1;
        else if (accept(c, "!=", NULL)) eq = 0;
        else break;
        Value r = relational(c);
        int cmp = compare(c, v, r);
        v = num_i(eq ? cmp == 0 : cmp != 0);
    }
    return v;
}

static Value band(Ctx *c) {
    Value v = equality(c);
    while (accept(c, "&", "&")) {
        Value r = equality(c);
        v = num_i(to_int(c, v) & to_int(c, r));
    }
    return v;
}

static Value bxor(Ctx *c) {
    Value v = band(c);
    while (accept(c, "^", NULL)) {
        Value r = band(c);
        v = num_i(to_int(c, v) ^ to_int(c, r));
    }
    return v;
}

static Value bor(Ctx *c) {
    Value v = bxor(c);
    while (accept(c, "|", "|")) {
        Value r = bxor(c);
        v = num_i(to_int(c, v) | to_int(c, r));
    }
    return v;
}

static Value land(Ctx *c) {
    Value v = bor(c);
    while (accept(c, "&&", NULL)) {
        int left = truthy(c, v);
        if (!left) c->skip++;
        Value r = bor(c);
        if (!left) c->skip--;
        v = num_i(left && truthy(c, r));
    }
    return v;
}

static Value lor(Ctx *c) {
    Value v = land(c);
    while (accept(c, "||", NULL)) {
        int left = truthy(c, v);
        if (left) c->skip++;
        Value r = land(c);
        if (left) c->skip--;
        v = num_i(left || truthy(c, r));
    }
    return v;
}

static Value expr(Ctx *c) {
    if (++c->depth > 200) {
        c->err = 1;
        return num_i(0);
    }
    Value v = lor(c);
    if (accept(c, "?", NULL)) {
        int cond = truthy(c, v);
        if (!cond) c->skip++;
        Value a = expr(c);
        if (!cond) c->skip--;
        expect(c, ':');
        if (cond) c->skip++;
        Value b = expr(c);
        if (cond) c->skip--;
        v = cond ? a : b;
    }
    c->depth--;
    return v;
}

/*
 * Evaluates formula over x (and y). Returns a malloc'd string, or NULL on any error.
 */
static char *evaluate(const char *formula, const unsigned char *x, int xlen,
                      const unsigned char *y, int ylen) {
    Ctx c;
    memset(&c, 0, sizeof(c));
    c.p = formula == NULL ? "" : formula;
    c.x = x;
    c.xlen = x == NULL ? 0 : xlen;
    c.y = y;
    c.ylen = y == NULL ? 0 : ylen;

    Value v;
    int hasTag = 0;
    skip_ws(&c);
    if (strncmp(c.p, "CDB", 3) == 0) {
        hasTag = 1;
        c.p += 3;
        while (isalnum((unsigned char) *c.p)) c.p++;
        skip_ws(&c);
    }
    if (*c.p == '\0') {
        /* A bare tag, or nothing at all: the input itself. */
        v = bytes_v(&c, c.x, c.xlen);
    } else if (hasTag && *c.p == '(') {
        c.p++;
        v = expr(&c);
        skip_ws(&c);
        if (*c.p != ',' && *c.p != ')') c.err = 1;
        c.p = "";
    } else {
        if (hasTag && *c.p == ':') c.p++;
        v = expr(&c);
        skip_ws(&c);
        if (*c.p != '\0') c.err = 1;
    }

    char *result = NULL;
    if (!c.err) {
        const char *text = to_text(&c, v);
        if (!c.err) result = strdup(text);
    }
    ctx_free(&c);
    return result;
}

/* ---------- JNI ---------- */

/* Hex text to bytes; spaces are skipped and an odd last digit ignored. 0 on a non-hex digit. */
static int hex_decode(const char *s, unsigned char **out, int *outLen) {
    size_t n = strlen(s);
    unsigned char *b = malloc(n / 2 + 1);
    if (b == NULL) return 0;
    int len = 0;
    int half = -1;
    for (size_t k = 0; k < n; k++) {
        char ch = s[k];
        if (isspace((unsigned char) ch)) continue;
        int d;
        if (ch >= '0' && ch <= '9') d = ch - '0';
        else if (ch >= 'a' && ch <= 'f') d = ch - 'a' + 10;
        else if (ch >= 'A' && ch <= 'F') d = ch - 'A' + 10;
        else {
            free(b);
            return 0;
        }
        if (half < 0) {
            half = d;
        } else {
            b[len++] = (unsigned char) (half << 4 | d);
            half = -1;
        }
    }
    *out = b;
    *outLen = len;
    return 1;
}

typedef struct {
    unsigned char *b;
    int len;
    int ok;
} Buf;

static Buf buf_from_hex(JNIEnv *env, jstring s) {
    Buf buf = {NULL, 0, 1};
    if (s == NULL) return buf;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        buf.ok = 0;
        return buf;
    }
    buf.ok = hex_decode(chars, &buf.b, &buf.len);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static Buf buf_from_array(JNIEnv *env, jbyteArray a) {
    Buf buf = {NULL, 0, 1};
    if (a == NULL) return buf;
    jsize n = (*env)->GetArrayLength(env, a);
    buf.b = malloc((size_t) n + 1);
    if (buf.b == NULL) {
        buf.ok = 0;
        return buf;
    }
    if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) buf.b);
    buf.len = n;
    return buf;
}

static jstring run(JNIEnv *env, jstring formula, Buf x, Buf y) {
    char *result = NULL;
    if (x.ok && y.ok) {
        const char *f = formula == NULL ? NULL : (*env)->GetStringUTFChars(env, formula, NULL);
        if (formula == NULL || f != NULL) {
            result = evaluate(f, x.b, x.len, y.b, y.len);
            if (f != NULL) (*env)->ReleaseStringUTFChars(env, formula, f);
        }
    }
    free(x.b);
    free(y.b);
    jstring out = (*env)->NewStringUTF(env, result == NULL ? "" : result);
    free(result);
    return out;
}

static const Buf NO_BUF = {NULL, 0, 1};

/* X = inputData. */
JNIEXPORT jstring JNICALL
Java_com_solrito_blesdk_util_CalculateJNIUtil_getFormulaResult(JNIEnv *env, jclass clazz,
                                                               jstring formula, jbyteArray inputData) {
    (void) clazz;
    return run(env, formula, buf_from_array(env, inputData), NO_BUF);
}

/* X = the bytes of the hex text value. */
JNIEXPORT jstring JNICALL
Java_com_solrito_blesdk_util_CalculateJNIUtil_getFormulaResultByValue(JNIEnv *env, jclass clazz,
                                                                      jstring formula, jstring value) {
    (void) clazz;
    return run(env, formula, buf_from_hex(env, value), NO_BUF);
}

/* X = value1, Y = value2, both hex text. */
JNIEXPORT jstring JNICALL
Java_com_solrito_blesdk_util_CalculateJNIUtil_getFormulaResult2ByValue(JNIEnv *env, jclass clazz,
                                                                       jstring formula, jstring value1,
                                                                       jstring value2) {
    (void) clazz;
    Buf x = buf_from_hex(env, value1);
    Buf y = buf_from_hex(env, value2);
    return run(env, formula, x, y);
}

/*
 * X = bInputMax (the value), Y = inputData (the extra data). bInputMin is not read; the one
 * caller passes an empty buffer of the value's size.
 */
JNIEXPORT jstring JNICALL
Java_com_solrito_blesdk_util_CalculateJNIUtil_getResByCalculate(JNIEnv *env, jclass clazz,
                                                                jstring formula, jbyteArray inputData,
                                                                jbyteArray bInputMax, jbyteArray bInputMin) {
    (void) clazz;
    (void) bInputMin;
    Buf y = buf_from_array(env, inputData);
    Buf x = buf_from_array(env, bInputMax);
    return run(env, formula, x, y);
}

/* X = the first typeLen bytes of inputData (all of them when typeLen is not in 1..length). */
JNIEXPORT jstring JNICALL
Java_com_solrito_blesdk_util_CalculateJNIUtil_getResByTypeToCalculate(JNIEnv *env, jclass clazz,
                                                                      jbyteArray inputData, jstring formula,
                                                                      jint typeLen) {
    (void) clazz;
    Buf x = buf_from_array(env, inputData);
    if (typeLen > 0 && typeLen < x.len) x.len = typeLen;
    return run(env, formula, x, NO_BUF);
}
