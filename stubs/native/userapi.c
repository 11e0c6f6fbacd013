/*
 * Stand-in for the navigation engine's libUserAPI: implements every native method of
 * com.mirator.userapi.SDKComm (and UNavLocationListener.sdkSetExternalGpsData) by forwarding it to
 * the static Java method of the same name in com.mirator.userapi.standin.EngineStandIn, with the
 * calling object as first argument. The class is loaded through the caller's class loader, so
 * under Robolectric it is the sandbox's copy.
 */
#include <jni.h>

#define STANDIN "com.mirator.userapi.standin.EngineStandIn"
#define S "Ljava/lang/String;"
#define SA "[Ljava/lang/String;"
#define SKELETONS "[Lcom/mirator/userapi/common/MapSkeletonInfo;"
#define SDK(ret, name) JNIEXPORT ret JNICALL Java_com_mirator_userapi_SDKComm_##name

/* Finds EngineStandIn.<name> with the descriptor "(Ljava/lang/Object;<args>)<ret>". */
static jclass find(JNIEnv *env, jobject self, const char *name, const char *sig, jmethodID *method)
{
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jmethodID getLoader = (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;");
    jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    jobject loader = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, self), getLoader);
    jclass standin = (*env)->CallObjectMethod(env, loader, loadClass, (*env)->NewStringUTF(env, STANDIN));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    *method = (*env)->GetStaticMethodID(env, standin, name, sig);
    return *method ? standin : NULL;
}

/* return EngineStandIn.name(self, ...) */
#define FWD(Type, name, args, ret, ...) \
    jmethodID fwd_m; \
    jclass fwd_c = find(env, self, #name, "(Ljava/lang/Object;" args ")" ret, &fwd_m); \
    return fwd_c ? (*env)->CallStatic##Type##Method(env, fwd_c, fwd_m, self, ##__VA_ARGS__) : 0

#define FWDV(name, args, ...) \
    jmethodID fwd_m; \
    jclass fwd_c = find(env, self, #name, "(Ljava/lang/Object;" args ")V", &fwd_m); \
    if (fwd_c) (*env)->CallStaticVoidMethod(env, fwd_c, fwd_m, self, ##__VA_ARGS__)

SDK(jboolean, sdkInstallMessageCallback)(JNIEnv *env, jobject self) { FWD(Boolean, sdkInstallMessageCallback, "", "Z"); }
SDK(jboolean, sdkDeinstallMessageCallback)(JNIEnv *env, jobject self) { FWD(Boolean, sdkDeinstallMessageCallback, "", "Z"); }
SDK(jboolean, sdkSendMessage)(JNIEnv *env, jobject self, jbyteArray a) { FWD(Boolean, sdkSendMessage, "[B", "Z", a); }
SDK(jint, sdkGetInstallProgress)(JNIEnv *env, jobject self) { FWD(Int, sdkGetInstallProgress, "", "I"); }
SDK(jint, sdkGetUserAPIVersion)(JNIEnv *env, jobject self) { FWD(Int, sdkGetUserAPIVersion, "", "I"); }
SDK(jlong, sdkCreateRunlevelControl)(JNIEnv *env, jobject self) { FWD(Long, sdkCreateRunlevelControl, "", "J"); }
SDK(void, sdkDestroyRunlevelControl)(JNIEnv *env, jobject self, jlong a) { FWDV(sdkDestroyRunlevelControl, "J", a); }
SDK(void, sdkLoadModuleContainer)(JNIEnv *env, jobject self, jlong a, jstring b) { FWDV(sdkLoadModuleContainer, "J" S, a, b); }
SDK(void, sdkStartup)(JNIEnv *env, jobject self, jlong a) { FWDV(sdkStartup, "J", a); }
SDK(void, sdkShutdown)(JNIEnv *env, jobject self, jlong a) { FWDV(sdkShutdown, "J", a); }
SDK(jboolean, sdkInit)(JNIEnv *env, jobject self, jboolean a, jstring b, jbyteArray c) { FWD(Boolean, sdkInit, "Z" S "[B", "Z", a, b, c); }
SDK(jboolean, sdkAddExceptionHandlerCallback)(JNIEnv *env, jobject self, jobject a) { FWD(Boolean, sdkAddExceptionHandlerCallback, "Lcom/mirator/userapi/IExceptionCallback;", "Z", a); }
SDK(void, sdkHandleManagedException)(JNIEnv *env, jobject self, jstring a) { FWDV(sdkHandleManagedException, S, a); }
SDK(jboolean, sdkInstallTiles)(JNIEnv *env, jobject self, jstring a, jstring b) { FWD(Boolean, sdkInstallTiles, S S, "Z", a, b); }
SDK(jboolean, sdkGetMapBitmap)(JNIEnv *env, jobject self, jint a, jobject b) { FWD(Boolean, sdkGetMapBitmap, "ILandroid/graphics/Bitmap;", "Z", a, b); }
SDK(void, sdkDeinit)(JNIEnv *env, jobject self) { FWDV(sdkDeinit, ""); }
SDK(jboolean, sdkSetPreferredLanguage)(JNIEnv *env, jobject self, jstring a) { FWD(Boolean, sdkSetPreferredLanguage, S, "Z", a); }
SDK(jboolean, sdkInstallTileAuthData)(JNIEnv *env, jobject self, jstring a, jstring b, jbyteArray c) { FWD(Boolean, sdkInstallTileAuthData, S S "[B", "Z", a, b, c); }
SDK(jboolean, sdkTransformScreen2Mercator)(JNIEnv *env, jobject self, jint a, jintArray b) { FWD(Boolean, sdkTransformScreen2Mercator, "I[I", "Z", a, b); }
SDK(jboolean, sdkTransformMercator2Screen)(JNIEnv *env, jobject self, jint a, jintArray b) { FWD(Boolean, sdkTransformMercator2Screen, "I[I", "Z", a, b); }
SDK(jstring, sdkCreateUserIDQuery)(JNIEnv *env, jobject self) { FWD(Object, sdkCreateUserIDQuery, "", S); }
SDK(jstring, sdkCreateInitialQuery)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { FWD(Object, sdkCreateInitialQuery, S S S, S, a, b, c); }
SDK(jstring, sdkCreateQuery)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d, jstring e, jstring f) { FWD(Object, sdkCreateQuery, S S S S S S, S, a, b, c, d, e, f); }
SDK(jobjectArray, sdkQuerySkeletonFiles)(JNIEnv *env, jobject self, jobjectArray a) { FWD(Object, sdkQuerySkeletonFiles, SA, SKELETONS, a); }
SDK(jboolean, sdkMapTilesAvailable)(JNIEnv *env, jobject self, jobjectArray a) { FWD(Boolean, sdkMapTilesAvailable, SA, "Z", a); }
SDK(jboolean, sdkMapTilesAvailableFor)(JNIEnv *env, jobject self, jobjectArray a, jstring b) { FWD(Boolean, sdkMapTilesAvailableFor, SA S, "Z", a, b); }
SDK(jobjectArray, sdkGetMapTilesList)(JNIEnv *env, jobject self, jobjectArray a) { FWD(Object, sdkGetMapTilesList, SA, SA, a); }
SDK(void, sdkWriteCrashLog)(JNIEnv *env, jobject self, jstring a) { FWDV(sdkWriteCrashLog, S, a); }
SDK(jboolean, sdkRemoveMapTiles)(JNIEnv *env, jobject self, jobjectArray a, jobjectArray b, jboolean c) { FWD(Boolean, sdkRemoveMapTiles, SA SA "Z", "Z", a, b, c); }
SDK(jboolean, sdkHasFeatureFile)(JNIEnv *env, jobject self, jobjectArray a, jstring b) { FWD(Boolean, sdkHasFeatureFile, SA S, "Z", a, b); }
SDK(jboolean, sdkInstallFeatureData)(JNIEnv *env, jobject self, jstring a, jstring b, jbyteArray c) { FWD(Boolean, sdkInstallFeatureData, S S "[B", "Z", a, b, c); }
SDK(jobjectArray, sdkGetSkeletonFileVersionFor)(JNIEnv *env, jobject self, jobjectArray a, jstring b) { FWD(Object, sdkGetSkeletonFileVersionFor, SA S, SKELETONS, a, b); }
SDK(void, sdkLOGDeny)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { FWDV(sdkLOGDeny, S S S, a, b, c); }
SDK(void, sdkLOGAllow)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { FWDV(sdkLOGAllow, S S S, a, b, c); }
SDK(void, sdkLOGRemoveFilters)(JNIEnv *env, jobject self) { FWDV(sdkLOGRemoveFilters, ""); }
SDK(void, sdkLOGAddFileLogTarget)(JNIEnv *env, jobject self, jstring a, jstring b) { FWDV(sdkLOGAddFileLogTarget, S S, a, b); }
SDK(void, sdkLOGAddDebugWindowLogTarget)(JNIEnv *env, jobject self, jstring a) { FWDV(sdkLOGAddDebugWindowLogTarget, S, a); }
SDK(void, sdkLOGRemoveLogTarget)(JNIEnv *env, jobject self, jstring a) { FWDV(sdkLOGRemoveLogTarget, S, a); }
SDK(void, sdkLOGRemoveLogTargets)(JNIEnv *env, jobject self) { FWDV(sdkLOGRemoveLogTargets, ""); }
SDK(void, sdkLOGFlushAllLogTargets)(JNIEnv *env, jobject self) { FWDV(sdkLOGFlushAllLogTargets, ""); }
SDK(void, sdkLOGSetFlushInterval)(JNIEnv *env, jobject self, jstring a, jint b) { FWDV(sdkLOGSetFlushInterval, S "I", a, b); }
SDK(void, sdkLOGLog)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { FWDV(sdkLOGLog, S S S, a, b, c); }
SDK(jboolean, sdkLOGIsActive)(JNIEnv *env, jobject self, jstring a, jstring b) { FWD(Boolean, sdkLOGIsActive, S S, "Z", a, b); }
SDK(void, sdkLOGAddConfigurationChangedCallback)(JNIEnv *env, jobject self, jobject a) { FWDV(sdkLOGAddConfigurationChangedCallback, "Lcom/mirator/userapi/ILoggerConfigurationChangedCallback;", a); }
SDK(void, sdkLOGRemoveConfigurationChangedCallback)(JNIEnv *env, jobject self, jobject a) { FWDV(sdkLOGRemoveConfigurationChangedCallback, "Lcom/mirator/userapi/ILoggerConfigurationChangedCallback;", a); }

JNIEXPORT jint JNICALL Java_com_mirator_userapi_UNavLocationListener_sdkSetExternalGpsData(JNIEnv *env, jobject self,
        jintArray a, jdouble b, jdouble c, jdouble d, jdouble e, jdouble f, jlong g, jint h, jint i, jint j)
{
    FWD(Int, sdkSetExternalGpsData, "[IDDDDDJIII", "I", a, b, c, d, e, f, g, h, i, j);
}
