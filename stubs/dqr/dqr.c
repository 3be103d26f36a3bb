/*
 * dqr.c - a stand-in for the vendor's native trace decoder library (libdqr.so).
 *
 * Written for this project so that the plug-in can be built, run and tested where the real
 * decoder is not available. It is NOT the real decoder: it implements only the JNI natives of
 * TraceDecoderJNI that the plug-in reaches (Trace, Instruction, TraceMessage, Source and the int
 * pointer helpers), and decodes one fixed, simple packet layout. Every other native stays
 * unimplemented and throws UnsatisfiedLinkError if called.
 *
 * Fixed choices:
 * - new Trace(trace, elf, tdaSize, tsSize, decodeMode, datatrace, hartId, objdump, startMsg,
 *   contextSize) reads the whole trace file, reads the ELF class (32 or 64 bit) from the ELF
 *   header and runs `objdump -d -l elf`, keeping for each address the machine code and the
 *   instruction text as objdump prints them, the function label and offset, and the source file
 *   and line. tdaSize, decodeMode, datatrace, startMsg and contextSize are accepted and ignored.
 *   getStatus() is DQERR_OK, DQERR_OPEN when the trace or ELF file cannot be read, or DQERR_ERR
 *   when the ELF is not an ELF file or objdump fails or prints no instructions.
 * - Trace file: RISC-V E-Trace te_inst packets with fixed parameters. Each packet is a header
 *   byte whose bits 0-4 give the payload length in bytes (bits 5-7 are ignored; a header of
 *   length 0 is a filler byte with nothing after it); when tsSize > 0 a timestamp of
 *   (tsSize+7)/8 bytes, little-endian, follows; then the payload, read least significant bit
 *   first (bit 0 of byte 0 first), fields in this order:
 *     format 2 bits
 *     format 3: subformat 2 bits;
 *       0 = start: branch 1, privilege 2, address
 *       1 = trap:  branch 1, privilege 2, ecause 6, interrupt 1, thaddr 1, address, tval
 *       (subformats 2 and 3 are skipped)
 *     format 2: address, notify 1, updiscon 1
 *     format 1: branches 5, branch map (31 bits when branches is 0, meaning 31 branches; else
 *       1, 9, 17, 25 or 31 bits, the smallest that holds `branches`), then an address when
 *       branches is not 0
 *     format 0 is skipped.
 *   Addresses are the full address shifted right by 1, 32 bits wide for a 32-bit ELF and 64 bits
 *   for a 64-bit one; tval is the plain value, of the same width. Skipped packets and a packet
 *   cut short by the end of the file set flag 0x80000000 ("tolerated error").
 * - Time: the full time grows by (timestamp - previous timestamp) modulo 2^tsSize at each packet
 *   (the first packet's time is its timestamp); tsSize 0 means no timestamps and time 0.
 *   clearTics() sets the time back to 0.
 * - NextInstruction retires one instruction per call. Packets are read only when the decoder
 *   needs one, in the step that needs it:
 *     no address yet (start, or after an unknown address): packets are read up to the first
 *       format 3 packet, whose address is the instruction this step retires;
 *     a conditional branch (beq, bne, blt, bge, bltu, bgeu, beqz, bnez, ... ) takes the next
 *       bit of the branch map: 0 taken, 1 not taken (getBrFlags: BRFLAG_taken 2 /
 *       BRFLAG_notTaken 3; BRFLAG_none 0 for anything else); when the map is used up, packets
 *       are read up to the next format 1 packet;
 *     a direct jump (j, jal, c.j, c.jal) goes to its target, read from objdump's text;
 *     an indirect jump (jr, jalr, ret, mret, sret, c.jr, c.jalr ...) goes to the address of
 *       the last format 1 (branches > 0) or format 2 packet, reading packets until one has an
 *       address if none is pending;
 *     ecall, ebreak and a jump to itself (`j .`) read packets up to the next format 3 packet
 *       (a trap is only seen where the program traps for sure; `j .` is only left by a trap).
 *   A format 3 packet read in any step redirects: the next instruction is at its address, and
 *   branch bits or an address still pending from earlier packets are dropped. So a trap packet
 *   is read in the step of the trapping instruction (ecall), which is retired, and the handler's
 *   first instruction comes next. The branch bit of a format 3 packet is only reported. An
 *   encoder that has branches pending at a trap first sends them in a format 1 packet whose
 *   address (the trapping instruction) is then dropped.
 * - Flags (the int pointer): 1 an instruction was retired, 4 it has a source line, 8 the step
 *   read a packet, 0x80000000 a tolerated error. When a step read a packet the TraceMessage
 *   carries that packet's fields (fcode, sfcode, coreId = hartId, privilege, ecause, interrupt,
 *   branch, address, tvalepc = tval, time); on other steps it keeps the last packet's fields and
 *   time but reads fcode 0 / sfcode 0 (this stand-in never reports a format 0 packet), so it no
 *   longer reads as a trap.
 * - DQERR_EOF is returned when a step needs a packet and the file has none left (that step's
 *   instruction is not retired), and, as a safety stop against endless loops of direct jumps,
 *   after 65536 instructions in a row without a packet. An address with no instruction in the
 *   objdump listing sets 0x80000000 and the decoder waits for the next format 3 packet.
 * - Strings: addressToString(n) is the address in hex without 0x; instructionToString(n) is the
 *   machine code, a space, then the instruction as objdump prints it with tabs made spaces
 *   (e.g. "1141 addi sp,sp,-16"); addressLabelToString() / getAddressLabelOffset() give the
 *   enclosing objdump label and the offset from it; getInstSize() is in bits (16 or 32);
 *   messageToString(n) is one line describing the packet; sourceFileToString(cut) is the file
 *   with the prefix `cut` removed; sourceLineToString() is the text of the line when the source
 *   file can be read (else ""); getSourceLineNum() is the line.
 * - Memory: each new_* returns a heap struct whose address is the jlong cPtr; delete_* frees it.
 *   Trace.cleanUp() frees the trace data; delete_Trace frees the rest.
 *   setGlobalDebugFlag(non-zero) prints each packet read on stderr.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

enum { DQERR_OK = 0, DQERR_OPEN = 1, DQERR_EOF = 2, DQERR_ERR = 5 };
enum { BR_NONE = 0, BR_TAKEN = 2, BR_NOT_TAKEN = 3 };
#define F_INST 1
#define F_SRC 4
#define F_MSG 8
#define F_ERR ((int)0x80000000u)
#define IDLE_LIMIT 65536

typedef struct {         /* one line of objdump's listing */
	uint64_t addr, target; /* target: of a direct jump or branch */
	int size, file, line, off;
	char kind;             /* 'b' branch, 'j' direct jump, 'i' indirect jump, 't' trap, 0 other */
	char *code, *text, *label;
} Ins;

typedef struct { char *name, *buf, **lines; int n, loaded; } SrcFile;

typedef struct {
	int fcode, sfcode, branches, notify, updiscon, branch, privilege, ecause, interrupt, thaddr;
	short coreId;
	uint32_t map;
	uint64_t address, tval, time;
} Msg;

typedef struct { uint64_t address; int size, brFlags, off; char insn[256], label[256]; } Inst;
typedef struct { long line; char file[1024], text[1024]; } Src;

typedef struct {
	int status, tsSize, hart, xlen;
	unsigned char *buf;
	size_t len, pos;
	Ins *ins;
	int nins;
	SrcFile *files;
	int nfiles;
	char **strs;           /* every string kept, freed by cleanUp */
	int nstrs;
	uint64_t pc, addr, lastTs;
	int havePc, haveAddr, nbr;
	uint32_t bm;
	long idle;
	Msg msg;               /* the last packet read */
} Trace;

static int debugFlag;

#define JF(ret, name) JNIEXPORT ret JNICALL Java_org_talvevan_ide_tools_trace_bfd_TraceDecoderJNI_##name
#define PTR(type, p) ((type *)(intptr_t)(p))

/* ---------- small helpers ---------- */

static char *keep(Trace *t, const char *s, size_t n)
{
	char *c = malloc(n + 1);
	memcpy(c, s, n);
	c[n] = 0;
	if (!(t->nstrs & (t->nstrs - 1))) /* 0 or a power of 2: double the room */
		t->strs = realloc(t->strs, (t->nstrs ? 2 * t->nstrs : 1) * sizeof *t->strs);
	return t->strs[t->nstrs++] = c;
}

static unsigned char *readFile(const char *name, size_t *len)
{
	FILE *f = fopen(name, "rb");
	unsigned char *b = NULL;
	size_t n = 0, cap = 0, r;
	if (!f)
		return NULL;
	do {
		if (n == cap)
			b = realloc(b, (cap = cap ? 2 * cap : 65536) + 1);
		r = fread(b + n, 1, cap - n, f);
		n += r;
	} while (r > 0);
	if (ferror(f)) {
		free(b);
		b = NULL;
	} else
		b[n] = 0;
	fclose(f);
	*len = n;
	return b;
}

static jstring jstr(JNIEnv *e, const char *s)  /* bytes as UTF-8, whatever they hold */
{
	jsize n = (jsize)strlen(s);
	jbyteArray b = (*e)->NewByteArray(e, n);
	jclass c = (*e)->FindClass(e, "java/lang/String");
	(*e)->SetByteArrayRegion(e, b, 0, n, (const jbyte *)s);
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "([BLjava/lang/String;)V"), b,
			(*e)->NewStringUTF(e, "UTF-8"));
}

static jobject big(JNIEnv *e, uint64_t v)  /* unsigned 64-bit value as a BigInteger */
{
	char s[24];
	jclass c = (*e)->FindClass(e, "java/math/BigInteger");
	snprintf(s, sizeof s, "%llx", (unsigned long long)v);
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Ljava/lang/String;I)V"),
			(*e)->NewStringUTF(e, s), 16);
}

/* ---------- the objdump listing ---------- */

static const char *const branches[] = { "beq", "bne", "blt", "bge", "bltu", "bgeu", "beqz", "bnez",
	"blez", "bgez", "bltz", "bgtz", "bgt", "ble", "bgtu", "bleu", "c.beqz", "c.bnez", NULL };
static const char *const indirect[] = { "jr", "jalr", "ret", "mret", "sret", "uret", "dret",
	"c.jr", "c.jalr", NULL };
static const char *const traps[] = { "ecall", "ebreak", "c.ebreak", NULL };

static int among(const char *m, const char *const *list)
{
	for (; *list; list++)
		if (!strcmp(m, *list))
			return 1;
	return 0;
}

/* Sorts out what kind of control transfer the instruction text is, and its target. */
static void classify(Ins *in)
{
	char m[32] = "";
	const char *ops = in->text + strcspn(in->text, " \t"), *last;
	size_t n = ops - in->text;
	if (n >= sizeof m)
		return;
	memcpy(m, in->text, n);
	m[n] = 0;
	last = strrchr(ops, ',');
	last = last ? last + 1 : ops;
	if (among(m, branches))
		in->kind = 'b';
	else if (!strcmp(m, "j") || !strcmp(m, "jal") || !strcmp(m, "c.j") || !strcmp(m, "c.jal"))
		in->kind = 'j';
	else if (among(m, indirect))
		in->kind = 'i';
	else if (among(m, traps))
		in->kind = 't';
	if (in->kind == 'b' || in->kind == 'j')
		in->target = strtoull(last, NULL, 16);
	if (in->kind == 'j' && in->target == in->addr)
		in->kind = 't'; /* `j .` is only left by a trap */
}

static int fileIndex(Trace *t, const char *name, size_t n)
{
	int i;
	for (i = 0; i < t->nfiles; i++)
		if (strlen(t->files[i].name) == n && !strncmp(t->files[i].name, name, n))
			return i;
	t->files = realloc(t->files, (t->nfiles + 1) * sizeof *t->files);
	memset(&t->files[t->nfiles], 0, sizeof *t->files);
	t->files[t->nfiles].name = keep(t, name, n);
	return t->nfiles++;
}

static int byAddr(const void *a, const void *b)
{
	uint64_t x = ((const Ins *)a)->addr, y = ((const Ins *)b)->addr;
	return x < y ? -1 : x > y;
}

/* Runs objdump -d -l and keeps one Ins per instruction line; returns 0 when objdump fails. */
static int loadListing(Trace *t, const char *objdump, const char *elf)
{
	char *cmd = malloc(4 * (strlen(objdump) + strlen(elf)) + 32), *q = cmd, *line = NULL;
	const char *args[2] = { objdump, elf }, *s;
	char *label = "";
	uint64_t labelAddr = 0;
	int file = -1, lnum = 0, cap = 0, i, st;
	size_t lcap = 0;
	FILE *p;
	for (i = 0; i < 2; i++) { /* quote both for the shell */
		*q++ = '\'';
		for (s = args[i]; *s; s++)
			q += *s == '\'' ? sprintf(q, "'\\''") : sprintf(q, "%c", *s);
		q += sprintf(q, i ? "'" : "' -d -l ");
	}
	p = popen(cmd, "r");
	free(cmd);
	if (!p)
		return 0;
	while (getline(&line, &lcap, p) > 0) {
		unsigned long long a;
		int k = -1;
		size_t n = strcspn(line, "\r\n");
		char *c, *end;
		line[n] = 0;
		if (sscanf(line, " %llx:%n", &a, &k) == 1 && k > 0 && line[k] == '\t') {
			/* "80000000:\t00010117          \tauipc\tsp,0x10" */
			char *code = line + k + 1, *text = strchr(code, '\t');
			Ins *in;
			if (!text)
				continue;
			for (end = text; end > code && end[-1] == ' '; end--)
				;
			if (t->nins == cap)
				t->ins = realloc(t->ins, (cap = cap ? 2 * cap : 1024) * sizeof *t->ins);
			in = memset(&t->ins[t->nins++], 0, sizeof *t->ins);
			in->addr = a;
			in->code = keep(t, code, end - code);
			for (in->size = 0, c = in->code; *c; c++)
				in->size += *c != ' ' ? 4 : 0;
			in->text = keep(t, text + 1, strlen(text + 1));
			for (c = in->text; *c; c++)
				if (*c == '\t')
					*c = ' ';
			in->label = label;
			in->off = (int)(a - labelAddr);
			in->file = file;
			in->line = lnum;
			classify(in);
		} else if (k = -1, sscanf(line, "%llx <%n", &a, &k) == 1 && k > 0 && n > 2 && !strcmp(line + n - 2, ">:")) {
			/* "80000000 <_start>:" starts a function; its source lines follow */
			label = keep(t, line + k, n - 2 - k);
			labelAddr = a;
			file = -1;
			lnum = 0;
		} else if (line[0] && line[0] != ' ' && line[0] != '\t' && (c = strrchr(line, ':')) && c[1] >= '0' && c[1] <= '9') {
			/* "/path/sample.c:23" or "/path/sample.c:23 (discriminator 2)" */
			long l = strtol(c + 1, &end, 10);
			if (*end == 0 || *end == ' ') {
				file = fileIndex(t, line, c - line);
				lnum = (int)l;
			}
		}
	}
	free(line);
	st = pclose(p);
	qsort(t->ins, t->nins, sizeof *t->ins, byAddr);
	return st != -1 && WIFEXITED(st) && WEXITSTATUS(st) == 0 && t->nins > 0;
}

static Ins *findIns(Trace *t, uint64_t addr)
{
	Ins key;
	key.addr = addr;
	return bsearch(&key, t->ins, t->nins, sizeof *t->ins, byAddr);
}

static const char *sourceLine(Trace *t, int file, int line)
{
	SrcFile *f = &t->files[file];
	if (!f->loaded) {
		size_t len, i;
		f->loaded = 1;
		if ((f->buf = (char *)readFile(f->name, &len)) != NULL) {
			for (i = 0, f->n = 1; i < len; i++)
				f->n += f->buf[i] == '\n' || f->buf[i] == '\r';
			f->lines = malloc(f->n * sizeof *f->lines);
			f->n = 0;
			f->lines[f->n++] = f->buf;
			for (i = 0; i < len; i++)
				if (f->buf[i] == '\n' || f->buf[i] == '\r') {
					if (f->buf[i] == '\r' && f->buf[i + 1] == '\n')
						f->buf[i++] = 0;
					f->buf[i] = 0;
					if (i + 1 < len)
						f->lines[f->n++] = f->buf + i + 1;
				}
		}
	}
	return line >= 1 && line <= f->n ? f->lines[line - 1] : "";
}

/* ---------- packets ---------- */

static void msgString(const Msg *m, char *s, size_t n)
{
	char map[128] = "";
	int i, k = 0, nb = m->branches ? m->branches : 31;
	switch (m->fcode * 4 + m->sfcode) {
	case 12:
		snprintf(s, n, "format 3.0 start: privilege %d branch %d address %llx time %llu",
				m->privilege, m->branch, (unsigned long long)m->address, (unsigned long long)m->time);
		break;
	case 13:
		snprintf(s, n, "format 3.1 trap: ecause %d interrupt %d thaddr %d privilege %d branch %d "
				"handler %llx tval %llx time %llu", m->ecause, m->interrupt, m->thaddr,
				m->privilege, m->branch, (unsigned long long)m->address,
				(unsigned long long)m->tval, (unsigned long long)m->time);
		break;
	case 4:
		for (i = 0; i < nb; i++)
			k += sprintf(map + k, "%s%s", i ? "," : "", (m->map >> i) & 1 ? "nt" : "t");
		if (m->branches)
			snprintf(s, n, "format 1 branches: %d map %s address %llx time %llu", nb, map,
					(unsigned long long)m->address, (unsigned long long)m->time);
		else
			snprintf(s, n, "format 1 branches: 31 map %s time %llu", map, (unsigned long long)m->time);
		break;
	case 8:
		snprintf(s, n, "format 2 address: %llx notify %d updiscon %d time %llu",
				(unsigned long long)m->address, m->notify, m->updiscon, (unsigned long long)m->time);
		break;
	default:
		snprintf(s, n, "no packet (time %llu)", (unsigned long long)m->time);
	}
}

static uint64_t bits(const unsigned char *p, int len, int *pos, int w)
{
	uint64_t v = 0;
	int i;
	for (i = 0; i < w; i++, (*pos)++)
		if (*pos / 8 < len && (p[*pos / 8] >> (*pos % 8)) & 1)
			v |= (uint64_t)1 << i;
	return v;
}

/* Reads the next packet into t->msg; skips unsupported ones; 0 at the end of the file. */
static int readPacket(Trace *t, int *flags)
{
	while (t->pos < t->len) {
		int len = t->buf[t->pos] & 31, tsb = t->tsSize > 0 ? (t->tsSize + 7) / 8 : 0, pos = 0, i;
		const unsigned char *p;
		uint64_t ts = 0, mask = t->tsSize >= 64 ? ~(uint64_t)0 : ((uint64_t)1 << t->tsSize) - 1;
		Msg *m = &t->msg;
		uint64_t time = m->time;
		char s[512];
		if (len == 0) { /* filler byte */
			t->pos++;
			continue;
		}
		if (t->pos + 1 + tsb + len > t->len) { /* cut short */
			t->pos = t->len;
			*flags |= F_ERR;
			return 0;
		}
		p = t->buf + t->pos + 1;
		for (i = 0; i < tsb; i++)
			ts |= (uint64_t)p[i] << (8 * i);
		if (tsb) {
			time += (ts - t->lastTs) & mask;
			t->lastTs = ts;
		}
		p += tsb;
		t->pos += 1 + tsb + len;
		memset(m, 0, sizeof *m); /* a packet's fields replace the last one's; the time goes on */
		m->time = time;
		m->fcode = (int)bits(p, len, &pos, 2);
		m->sfcode = m->fcode == 3 ? (int)bits(p, len, &pos, 2) : 0;
		m->coreId = (short)t->hart;
		if (m->fcode == 3 && m->sfcode <= 1) {
			m->branch = (int)bits(p, len, &pos, 1);
			m->privilege = (int)bits(p, len, &pos, 2);
			if (m->sfcode == 1) {
				m->ecause = (int)bits(p, len, &pos, 6);
				m->interrupt = (int)bits(p, len, &pos, 1);
				m->thaddr = (int)bits(p, len, &pos, 1);
			}
			m->address = bits(p, len, &pos, t->xlen) << 1;
			if (m->sfcode == 1)
				m->tval = bits(p, len, &pos, t->xlen);
		} else if (m->fcode == 2) {
			m->address = bits(p, len, &pos, t->xlen) << 1;
			m->notify = (int)bits(p, len, &pos, 1);
			m->updiscon = (int)bits(p, len, &pos, 1);
		} else if (m->fcode == 1) {
			int w = 31;
			m->branches = (int)bits(p, len, &pos, 5);
			if (m->branches)
				w = m->branches <= 1 ? 1 : m->branches <= 9 ? 9 : m->branches <= 17 ? 17 : m->branches <= 25 ? 25 : 31;
			m->map = (uint32_t)bits(p, len, &pos, w);
			if (m->branches)
				m->address = bits(p, len, &pos, t->xlen) << 1;
		} else { /* format 0, format 3 subformats 2 and 3 */
			*flags |= F_ERR;
			continue;
		}
		if (t->xlen == 32)
			m->address &= 0xffffffffu;
		*flags |= F_MSG;
		t->idle = 0;
		if (debugFlag) {
			msgString(m, s, sizeof s);
			fprintf(stderr, "dqr: %s\n", s);
		}
		return 1;
	}
	return 0;
}

/* Reads packets until one gives what `want` asks for: 'b' branch bits, 'a' an address, 's' a
 * format 3 packet. Returns 3 when a format 3 packet came (it redirects), 1 when the want is met,
 * 0 at the end of the file. */
static int fetch(Trace *t, int want, int *flags)
{
	while (readPacket(t, flags)) {
		Msg *m = &t->msg;
		if (m->fcode == 3) {
			t->nbr = t->haveAddr = 0;
			return 3;
		}
		if (m->fcode == 1) {
			t->bm = m->map;
			t->nbr = m->branches ? m->branches : 31;
		}
		if (m->fcode == 2 || (m->fcode == 1 && m->branches)) {
			t->addr = m->address;
			t->haveAddr = 1;
		}
		if ((want == 'b' && t->nbr) || (want == 'a' && t->haveAddr))
			return 1;
	}
	return 0;
}

/* ---------- Trace ---------- */

static void cleanUp(Trace *t)
{
	int i;
	for (i = 0; i < t->nstrs; i++)
		free(t->strs[i]);
	for (i = 0; i < t->nfiles; i++) {
		free(t->files[i].buf);
		free(t->files[i].lines);
	}
	free(t->strs);
	free(t->files);
	free(t->ins);
	free(t->buf);
	t->strs = NULL;
	t->files = NULL;
	t->ins = NULL;
	t->buf = NULL;
	t->nstrs = t->nfiles = t->nins = 0;
	t->len = t->pos = 0;
}

JF(jlong, new_1Trace_1_1SWIG_13)(JNIEnv *e, jclass c, jstring jtrace, jstring jelf, jint tdaSize,
		jint tsSize, jint decodeMode, jint datatrace, jint hartId, jstring jobjdump, jlong startMsg,
		jint contextSize)
{
	Trace *t = calloc(1, sizeof *t);
	const char *trace = jtrace ? (*e)->GetStringUTFChars(e, jtrace, NULL) : NULL;
	const char *elf = jelf ? (*e)->GetStringUTFChars(e, jelf, NULL) : NULL;
	const char *od = jobjdump ? (*e)->GetStringUTFChars(e, jobjdump, NULL) : NULL;
	unsigned char *hdr;
	size_t n = 0;
	t->tsSize = tsSize < 0 ? 0 : tsSize > 64 ? 64 : tsSize;
	t->hart = hartId;
	if (!trace || !elf || !od)
		t->status = DQERR_ERR;
	else if (!(t->buf = readFile(trace, &t->len)) || !(hdr = readFile(elf, &n)))
		t->status = DQERR_OPEN;
	else {
		if (n < 5 || memcmp(hdr, "\177ELF", 4) || (hdr[4] != 1 && hdr[4] != 2))
			t->status = DQERR_ERR;
		else
			t->xlen = hdr[4] == 1 ? 32 : 64;
		free(hdr);
		if (!t->status && !loadListing(t, od, elf))
			t->status = DQERR_ERR;
	}
	if (trace)
		(*e)->ReleaseStringUTFChars(e, jtrace, trace);
	if (elf)
		(*e)->ReleaseStringUTFChars(e, jelf, elf);
	if (od)
		(*e)->ReleaseStringUTFChars(e, jobjdump, od);
	return (jlong)(intptr_t)t;
}

JF(void, delete_1Trace)(JNIEnv *e, jclass c, jlong p)
{
	if (PTR(Trace, p))
		cleanUp(PTR(Trace, p));
	free(PTR(Trace, p));
}

JF(void, Trace_1cleanUp)(JNIEnv *e, jclass c, jlong p, jobject o)
{
	cleanUp(PTR(Trace, p));
}

JF(jint, Trace_1getStatus)(JNIEnv *e, jclass c, jlong p, jobject o)
{
	return PTR(Trace, p)->status;
}

JF(jint, Trace_1clearTics)(JNIEnv *e, jclass c, jlong p, jobject o)
{
	Trace *t = PTR(Trace, p);
	t->msg.time = t->lastTs = 0;
	return DQERR_OK;
}

JF(jint, Trace_1NextInstruction)(JNIEnv *e, jclass c, jlong p, jobject o, jlong ip, jobject io,
		jlong mp, jobject mo, jlong sp, jobject so, jlong fp)
{
	Trace *t = PTR(Trace, p);
	Inst *inst = PTR(Inst, ip);
	Msg *msg = PTR(Msg, mp);
	Src *src = PTR(Src, sp);
	int flags = 0, r = 1, want = 0, ec = DQERR_OK, br = BR_NONE;
	uint64_t next = 0;
	Ins *in = NULL;
	if (t->status)
		return t->status;
	if (!t->havePc) { /* no address yet: wait for a format 3 packet */
		if (!fetch(t, 's', &flags))
			ec = DQERR_EOF;
		else {
			t->pc = t->msg.address;
			t->havePc = 1;
		}
	}
	if (ec == DQERR_OK && t->idle >= IDLE_LIMIT)
		ec = DQERR_EOF;
	if (ec == DQERR_OK && !(in = findIns(t, t->pc))) {
		t->havePc = 0;
		flags |= F_ERR;
	}
	if (in) {
		next = in->addr + in->size / 8;
		if (in->kind == 'b' && !t->nbr)
			want = 'b';
		else if (in->kind == 'i' && !t->haveAddr)
			want = 'a';
		else if (in->kind == 't')
			want = 's';
		if (want && !(r = fetch(t, want, &flags))) {
			ec = DQERR_EOF;
			in = NULL;
		} else if (r == 3)
			next = t->msg.address;
		else if (in->kind == 'b') {
			int taken = !(t->bm & 1);
			t->bm >>= 1;
			t->nbr--;
			br = taken ? BR_TAKEN : BR_NOT_TAKEN;
			if (taken)
				next = in->target;
		} else if (in->kind == 'j')
			next = in->target;
		else if (in->kind == 'i') {
			next = t->addr;
			t->haveAddr = 0;
		}
	}
	if (in && inst) { /* retire it */
		flags |= F_INST;
		inst->address = in->addr;
		inst->size = in->size;
		inst->brFlags = br;
		inst->off = in->off;
		snprintf(inst->insn, sizeof inst->insn, "%s %s", in->code, in->text);
		snprintf(inst->label, sizeof inst->label, "%s", in->label);
		if (in->line > 0 && src) {
			snprintf(src->file, sizeof src->file, "%s", t->files[in->file].name);
			snprintf(src->text, sizeof src->text, "%s", sourceLine(t, in->file, in->line));
			src->line = in->line;
			flags |= F_SRC;
		}
	}
	if (in) {
		t->pc = next;
		t->idle++;
	}
	if (msg) {
		*msg = t->msg;
		if (!(flags & F_MSG))
			msg->fcode = msg->sfcode = 0;
	}
	if (fp)
		*PTR(int, fp) = flags;
	return ec;
}

/* ---------- Instruction ---------- */

JF(jlong, new_1Instruction)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(Inst)); }
JF(void, delete_1Instruction)(JNIEnv *e, jclass c, jlong p) { free(PTR(Inst, p)); }

JF(jobject, Instruction_1address_1get)(JNIEnv *e, jclass c, jlong p, jobject o)
{
	return big(e, PTR(Inst, p)->address);
}

JF(jstring, Instruction_1addressToString)(JNIEnv *e, jclass c, jlong p, jobject o, jint n)
{
	char s[24];
	snprintf(s, sizeof s, "%llx", (unsigned long long)PTR(Inst, p)->address);
	return jstr(e, s);
}

JF(jstring, Instruction_1instructionToString)(JNIEnv *e, jclass c, jlong p, jobject o, jint n)
{
	return jstr(e, PTR(Inst, p)->insn);
}

JF(jstring, Instruction_1addressLabelToString)(JNIEnv *e, jclass c, jlong p, jobject o)
{
	return jstr(e, PTR(Inst, p)->label);
}

JF(jint, Instruction_1addressLabelOffset_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Inst, p)->off; }
JF(jint, Instruction_1instSize_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Inst, p)->size; }
JF(jint, Instruction_1brFlags_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Inst, p)->brFlags; }

/* ---------- TraceMessage ---------- */

JF(jlong, new_1TraceMessage)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(Msg)); }
JF(void, delete_1TraceMessage)(JNIEnv *e, jclass c, jlong p) { free(PTR(Msg, p)); }

JF(jstring, TraceMessage_1messageToString)(JNIEnv *e, jclass c, jlong p, jobject o, jint level)
{
	char s[512];
	msgString(PTR(Msg, p), s, sizeof s);
	return jstr(e, s);
}

JF(jshort, TraceMessage_1coreId_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Msg, p)->coreId; }
JF(jint, TraceMessage_1fcode_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Msg, p)->fcode; }
JF(jint, TraceMessage_1sfcode_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Msg, p)->sfcode; }
JF(jshort, TraceMessage_1branch_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return (jshort)PTR(Msg, p)->branch; }
JF(jshort, TraceMessage_1privilege_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return (jshort)PTR(Msg, p)->privilege; }
JF(jshort, TraceMessage_1context_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return 0; }
JF(jshort, TraceMessage_1ecause_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return (jshort)PTR(Msg, p)->ecause; }
JF(jshort, TraceMessage_1interrupt_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return (jshort)PTR(Msg, p)->interrupt; }
JF(jobject, TraceMessage_1address_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return big(e, PTR(Msg, p)->address); }
JF(jobject, TraceMessage_1tvalepc_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return big(e, PTR(Msg, p)->tval); }
JF(jobject, TraceMessage_1time_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return big(e, PTR(Msg, p)->time); }

/* ---------- Source ---------- */

JF(jlong, new_1Source)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(Src)); }
JF(void, delete_1Source)(JNIEnv *e, jclass c, jlong p) { free(PTR(Src, p)); }

JF(jstring, Source_1sourceFileToString_1_1SWIG_11)(JNIEnv *e, jclass c, jlong p, jobject o, jstring jcut)
{
	const char *f = PTR(Src, p)->file, *cut = jcut ? (*e)->GetStringUTFChars(e, jcut, NULL) : NULL;
	if (cut && *cut && !strncmp(f, cut, strlen(cut)))
		f += strlen(cut);
	if (cut)
		(*e)->ReleaseStringUTFChars(e, jcut, cut);
	return jstr(e, f);
}

JF(jstring, Source_1sourceLineToString)(JNIEnv *e, jclass c, jlong p, jobject o) { return jstr(e, PTR(Src, p)->text); }
JF(jlong, Source_1sourceLineNum_1get)(JNIEnv *e, jclass c, jlong p, jobject o) { return PTR(Src, p)->line; }

/* ---------- TraceDecoder ---------- */

JF(jlong, new_1intp)(JNIEnv *e, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(int)); }
JF(void, delete_1intp)(JNIEnv *e, jclass c, jlong p) { free(PTR(int, p)); }
JF(void, intp_1assign)(JNIEnv *e, jclass c, jlong p, jint v) { *PTR(int, p) = v; }
JF(jint, intp_1value)(JNIEnv *e, jclass c, jlong p) { return *PTR(int, p); }
JF(void, globalDebugFlag_1set)(JNIEnv *e, jclass c, jint v) { debugFlag = v; }
