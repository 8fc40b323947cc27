/*
 * Stand-in for libaudcom, the native half of com.galrora.vipos.Swiper (the audio-jack swiper):
 * the JNI methods Swiper declares and calls, answering through its static callBack* methods. In
 * place of the audio line it reaches the card reader over TCP on localhost, at the port the system
 * property "audcom.port" names, and speaks the reader's framed TLV protocol: a 2-byte command, a
 * status byte, a 2-byte length, BER-TLV, an XOR check byte. Detection reads the device info, a
 * swipe runs a card check; each runs on its own thread, as the callbacks expect.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *vm;
static jclass swiper;
static int line = -1;
static jbyte param[4];
static unsigned char order[16], trace[3];
static volatile int swiping, cancelled;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
	vm = javaVm;
	return JNI_VERSION_1_6;
}

static void keep(JNIEnv *env, jclass cls) {
	if (swiper == NULL) {
		swiper = (*env)->NewGlobalRef(env, cls);
	}
}

/* One TLV item of a tag of one or two bytes and a value shorter than 128 bytes. */
static int put(unsigned char *body, int n, int tag, const void *value, int length) {
	if (tag > 0xFF) {
		body[n++] = tag >> 8;
	}
	body[n++] = tag;
	body[n++] = length;
	memcpy(body + n, value, length);
	return n + length;
}

/* The value of a tag in BER-TLV, or NULL. */
static const unsigned char *find(const unsigned char *p, int n, int tag, int *length) {
	int i = 0;
	while (i < n) {
		int t = p[i++];
		if ((t & 0x1F) == 0x1F) {
			t = (t << 8) | p[i++];
		}
		int l = p[i++];
		if (l == 0x81) {
			l = p[i++];
		} else if (l == 0x82) {
			l = (p[i] << 8) | p[i + 1];
			i += 2;
		}
		if (t == tag) {
			*length = l;
			return p + i;
		}
		i += l;
	}
	return NULL;
}

static void send_frame(int code, const unsigned char *body, int length) {
	unsigned char frame[0x10006];
	frame[0] = code >> 8;
	frame[1] = code;
	frame[2] = 0;
	frame[3] = length >> 8;
	frame[4] = length;
	memcpy(frame + 5, body, length);
	unsigned char check = 0;
	for (int i = 0; i < length + 5; i++) {
		check ^= frame[i];
	}
	frame[length + 5] = check;
	send(line, frame, length + 6, MSG_NOSIGNAL);
}

static int read_fully(unsigned char *buffer, int length) {
	for (int n = 0; n < length;) {
		int r = recv(line, buffer + n, length - n, 0);
		if (r <= 0) {
			return 0;
		}
		n += r;
	}
	return 1;
}

/* The next frame's code, its body (up to 0xFFFF bytes) in body; events are acknowledged. -1 when the line is gone. */
static int read_frame(unsigned char *body, int *length) {
	unsigned char head[5], check;
	if (line < 0 || !read_fully(head, 5)) {
		return -1;
	}
	*length = (head[3] << 8) | head[4];
	if (!read_fully(body, *length) || !read_fully(&check, 1)) {
		return -1;
	}
	int code = (head[0] << 8) | head[1];
	if ((code & 1) == 0) {
		send_frame(code + 0x8001, NULL, 0);
	}
	return code;
}

static jbyteArray bytes(JNIEnv *env, const void *data, int length) {
	jbyteArray array = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, array, 0, length, data);
	return array;
}

static void call(JNIEnv *env, const char *name, const char *signature, ...) {
	va_list args;
	va_start(args, signature);
	(*env)->CallStaticVoidMethodV(env, swiper, (*env)->GetStaticMethodID(env, swiper, name, signature), args);
	va_end(args);
}

/* Device info: KSN as the device ID, the battery in percent from its voltage, the versions. */
static void *detect(void *unused) {
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	static const unsigned char tags[] = {0xDF, 0x07, 0xD9, 0xD7, 0xDF, 0x12};
	unsigned char body[0x10000];
	int n = put(body, 0, 0xDF0A, tags, sizeof tags), length, code;
	send_frame(0x8000, body, n);
	while ((code = read_frame(body, &length)) != -1 && code != 0x0001) {
	}
	if (code == 0x0001) {
		int ksnLength = 0, adcLength = 0, swLength = 0, hwLength = 0;
		const unsigned char *ksn = find(body, length, 0xDF07, &ksnLength);
		const unsigned char *adc = find(body, length, 0xD9, &adcLength);
		const unsigned char *sw = find(body, length, 0xD7, &swLength);
		const unsigned char *hw = find(body, length, 0xDF12, &hwLength);
		double volts = adc ? ((adc[0] << 8) | adc[1]) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096 / 1000.0 : 0;
		int battery = (int) ((volts - 3.397) / (4.110 - 3.397) * 100);
		battery = battery < 0 ? 0 : (battery > 100 ? 100 : battery);
		call(env, "callBackInit", "(II[B[B[B[B)V", 0, battery, bytes(env, ksn, ksnLength), bytes(env, param, 4),
				bytes(env, hw, hwLength), bytes(env, sw, swLength));
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* A magnetic-stripe card check; the card comes back as its encrypted block (C2) with the PAN as
 * the reader shows it (DF03), the random number, the expiry and the track 2 length. Anything but
 * a stripe is Swiper's RET_RESULT_MSR_ERR (20). */
static void *swipe(void *unused) {
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	unsigned char body[0x10000], mode = 0x01;
	int n = put(body, 0, 0xDF0E, &mode, 1), length, code;
	n = put(body, n, 0xDF21, order, sizeof order);
	n = put(body, n, 0xCA, trace, sizeof trace);
	send_frame(0x8100, body, n);
	while ((code = read_frame(body, &length)) != -1) {
		int statusLength, panLength = 0, blockLength = 0, encLength = 0, randomLength = 0, expiryLength = 0, trackLength = 0;
		if (code == 0x0011 && cancelled) {
			call(env, "callBackStopSwiper", "(I)V", 0);
			break;
		}
		const unsigned char *status = code == 0x0102 ? find(body, length, 0xDF50, &statusLength) : NULL;
		if (status == NULL) {
			continue;
		}
		const unsigned char *pan = find(body, length, 0xDF03, &panLength);
		const unsigned char *block = find(body, length, 0xDF41, &blockLength);
		const unsigned char *enc = block ? find(block, blockLength, 0xC2, &encLength) : NULL;
		const unsigned char *random = block ? find(block, blockLength, 0xCA, &randomLength) : NULL;
		const unsigned char *expiry = block ? find(block, blockLength, 0x5F24, &expiryLength) : NULL;
		const unsigned char *track2 = enc ? find(enc, encLength, 0x57, &trackLength) : NULL;
		int digits = trackLength * 2 - (track2 && (track2[trackLength - 1] & 0x0F) == 0x0F);
		call(env, "callBackGetTrackEnc", "(I[B[B[B[BII[B[B)V", status[0] == 0x02 && enc ? 0 : 20, bytes(env, pan, panLength),
				bytes(env, enc, encLength), bytes(env, random, randomLength), bytes(env, expiry, expiryLength), digits, 0,
				bytes(env, NULL, 0), bytes(env, NULL, 0));
		break;
	}
	swiping = 0;
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void run(void *(*work)(void *)) {
	pthread_t thread;
	pthread_create(&thread, NULL, work, NULL);
	pthread_detach(thread);
}

static void hang_up(void) {
	if (line >= 0) {
		shutdown(line, SHUT_RDWR);
		close(line);
		line = -1;
	}
}

JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_system_1init(JNIEnv *env, jobject self) {
	keep(env, (*env)->GetObjectClass(env, self));
}

JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_system_1close(JNIEnv *env, jobject self) {
	hang_up();
}

/* Opens the line (the reader's port from "audcom.port") and detects the reader. */
JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_audcom_1start(JNIEnv *env, jclass cls, jboolean paramExist, jbyteArray parameter) {
	keep(env, cls);
	if (paramExist) {
		(*env)->GetByteArrayRegion(env, parameter, 0, 4, param);
	}
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jstring port = (jstring) (*env)->CallStaticObjectMethod(env, system,
			(*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
			(*env)->NewStringUTF(env, "audcom.port"));
	struct addrinfo hints = {0}, *address;
	hints.ai_socktype = SOCK_STREAM;
	hang_up();
	if (port != NULL) {
		const char *service = (*env)->GetStringUTFChars(env, port, NULL);
		if (getaddrinfo("localhost", service, &hints, &address) == 0) {
			line = socket(address->ai_family, SOCK_STREAM, 0);
			if (connect(line, address->ai_addr, address->ai_addrlen) != 0) {
				hang_up();
			}
			freeaddrinfo(address);
		}
		(*env)->ReleaseStringUTFChars(env, port, service);
	}
	if (line >= 0) {
		run(detect);
	}
}

JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_audcom_1close(JNIEnv *env, jclass cls) {
	hang_up();
}

JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_start_1conn(JNIEnv *env, jclass cls) {
	if (line >= 0) {
		run(detect);
	}
}

JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_get_1track(JNIEnv *env, jobject self, jbyteArray orderId, jbyteArray traceNo) {
	(*env)->GetByteArrayRegion(env, orderId, 0, sizeof order, (jbyte *) order);
	(*env)->GetByteArrayRegion(env, traceNo, 0, sizeof trace, (jbyte *) trace);
	swiping = 1;
	cancelled = 0;
	run(swipe);
}

/* Cancels a running card check (its thread reports the stop); with none running, stops at once. */
JNIEXPORT void JNICALL Java_com_galrora_vipos_Swiper_stop_1swiper(JNIEnv *env, jobject self) {
	if (swiping) {
		static const unsigned char check[] = {0x81, 0x00};
		unsigned char body[8];
		cancelled = 1;
		send_frame(0x8010, body, put(body, 0, 0xDF59, check, sizeof check));
	} else {
		call(env, "callBackStopSwiper", "(I)V", 0);
	}
}
