/*
 * Finds the native Win32 handle of the game window by trying several sources in turn and returning
 * the first non-zero one. When the lwjglx Display class file can be found, it asks that Display
 * for its GLFW window, first through the public getWindow method and then through a mixin
 * accessor. It converts that GLFW window to an HWND with GLFWNativeWin32. Otherwise it reflects
 * into the LWJGL 2 Display implementation. If these give zero, it falls back to the backend's
 * process-window search. Every attempt logs its outcome and catches its own errors, so zero is the
 * only failure signal.
 */
package jp.welralin.cjkinputbridge.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.welralin.cjkinputbridge.CjkInputBridgeMod;
import jp.welralin.cjkinputbridge.mixin.accessor.LwjglxxWindowAccessor;

/** Resolves the native window handle via Cleanroom GLFW or LWJGL 2, falling back to Win32 enumeration. */
final class WindowHandleProvider {
    /**
     * Class name for the reflective getWindow call, while the resource path below names the same
     * class so it can be found without loading it.
     */
    private static final String LWJGLXX_DISPLAY = "org.lwjglx.opengl.Display";
    private static final String LWJGLXX_DISPLAY_RESOURCE = "org/lwjglx/opengl/Display.class";
    /**
     * Loaded only by reflection in resolveCleanroomGlfwWindow, so the class is needed only when a
     * GLFW handle is being converted.
     */
    private static final String GLFW_NATIVE_WIN32 = "org.lwjgl.glfw.GLFWNativeWin32";

    private WindowHandleProvider() {
    }

    /**
     * Returns 0 only when every source it tries fails. isCleanroomRuntime picks either the two
     * GLFW sources or the LWJGL 2 source, never both, and Win32 enumeration is the last resort on
     * either path.
     */
    static long findWindowHandle(JnaWindowsImeBackend backend) {
        if (isCleanroomRuntime()) {
            long hwnd = tryCleanroomPublicApi();
            if (hwnd != 0L) {
                return hwnd;
            }
            // The accessor is tried only when the public getWindow call threw or produced a zero
            // handle.
            hwnd = tryCleanroomWindowAccessor();
            if (hwnd != 0L) {
                return hwnd;
            }
        } else {
            long lwjgl2Hwnd = tryLwjgl2Handle();
            if (lwjgl2Hwnd != 0L) {
                return lwjgl2Hwnd;
            }
        }

        return tryWin32Enumeration(backend);
    }

    private static long tryCleanroomPublicApi() {
        try {
            Class<?> display = Class.forName(LWJGLXX_DISPLAY);
            Method getWindow = display.getMethod("getWindow");
            // Casting to Number accepts any boxed numeric return. A null return throws
            // NullPointerException here, which is caught and logged as a failure.
            long window = ((Number) getWindow.invoke(null)).longValue();
            return resolveCleanroomGlfwWindow("PUBLIC_API", window);
        } catch (Throwable error) {
            logFailure("CLEANROOM_GLFW", "PUBLIC_API", error);
            return 0L;
        }
    }

    private static long tryCleanroomWindowAccessor() {
        try {
            // Any Throwable from this accessor call, including linkage errors, is caught below and
            // reported under the MIXIN_ACCESSOR label.
            long window = LwjglxxWindowAccessor.cjkinputbridge$getHandle();
            return resolveCleanroomGlfwWindow("MIXIN_ACCESSOR", window);
        } catch (Throwable error) {
            logFailure("CLEANROOM_GLFW", "MIXIN_ACCESSOR", error);
            return 0L;
        }
    }

    /**
     * Reflection exceptions propagate to the caller, whose catch block logs them under the
     * caller's detail label. A zero GLFW handle or a zero HWND is logged here and returned as 0
     * rather than thrown.
     */
    private static long resolveCleanroomGlfwWindow(String detail, long cleanroomWindow) throws ReflectiveOperationException {
        if (cleanroomWindow == 0L) {
            CjkInputBridgeMod.LOGGER.info("HWND source=CLEANROOM_GLFW detail={} unavailable: GLFW handle is zero.", detail);
            return 0L;
        }

        Class<?> nativeWin32 = Class.forName(GLFW_NATIVE_WIN32);
        Method glfwGetWin32Window = nativeWin32.getMethod("glfwGetWin32Window", long.class);
        long hwnd = ((Number) glfwGetWin32Window.invoke(null, cleanroomWindow)).longValue();
        if (hwnd == 0L) {
            CjkInputBridgeMod.LOGGER.info("HWND source=CLEANROOM_GLFW detail={} unavailable: glfwGetWin32Window returned zero.", detail);
            return 0L;
        }

        // Both handles are logged, since the GLFW handle is known to be non-zero at this point.
        logSuccess("CLEANROOM_GLFW", detail, cleanroomWindow, hwnd);
        return hwnd;
    }

    private static long tryLwjgl2Handle() {
        try {
            Class<?> display = Class.forName("org.lwjgl.opengl.Display");
            // getDeclaredMethod finds non-public methods declared directly on Display, and
            // setAccessible lets them be invoked.
            Method getImplementation = display.getDeclaredMethod("getImplementation");
            getImplementation.setAccessible(true);
            Object implementation = getImplementation.invoke(null);
            if (implementation == null) {
                CjkInputBridgeMod.LOGGER.info("HWND source=LWJGL2 detail=DISPLAY_IMPLEMENTATION unavailable: implementation is null.");
                return 0L;
            }

            // The lookup uses the implementation's runtime class, so getHwnd must be declared on
            // that exact class; a method inherited from a superclass is not found, and the
            // NoSuchMethodException ends up in the catch below.
            Method getHwnd = implementation.getClass().getDeclaredMethod("getHwnd");
            getHwnd.setAccessible(true);
            long hwnd = ((Number) getHwnd.invoke(implementation)).longValue();
            if (hwnd == 0L) {
                CjkInputBridgeMod.LOGGER.info("HWND source=LWJGL2 detail=DISPLAY_IMPLEMENTATION unavailable: HWND is zero.");
                return 0L;
            }

            // Passing 0 as the GLFW handle selects the shorter log line without a GLFW field.
            logSuccess("LWJGL2", "DISPLAY_IMPLEMENTATION", 0L, hwnd);
            return hwnd;
        } catch (Throwable error) {
            logFailure("LWJGL2", "DISPLAY_IMPLEMENTATION", error);
            return 0L;
        }
    }

    /**
     * The final source, so its zero result becomes the result of findWindowHandle, which is why
     * that case is logged at warn rather than info.
     */
    private static long tryWin32Enumeration(JnaWindowsImeBackend backend) {
        try {
            long hwnd = backend.findMinecraftWindow();
            if (hwnd != 0L) {
                logSuccess("WIN32_ENUM", "PROCESS_WINDOW", 0L, hwnd);
            } else {
                CjkInputBridgeMod.LOGGER.warn("HWND source=WIN32_ENUM detail=PROCESS_WINDOW unavailable: no usable process window.");
            }
            return hwnd;
        } catch (Throwable error) {
            logFailure("WIN32_ENUM", "PROCESS_WINDOW", error);
            return 0L;
        }
    }

    /**
     * getResource looks up the class file without loading the class, so detection runs no static
     * initialisers. A null class loader would throw here and land in the catch.
     */
    private static boolean isCleanroomRuntime() {
        try {
            return WindowHandleProvider.class.getClassLoader().getResource(LWJGLXX_DISPLAY_RESOURCE) != null;
        } catch (Throwable error) {
            // A failed detection is treated as a Cleanroom runtime.
            logFailure("CLEANROOM_GLFW", "RUNTIME_DETECTION", error);
            return true;
        }
    }

    /**
     * A zero GLFW handle means there is none to report. Long.toHexString prints the value as
     * unsigned, so a negative handle appears in its two's-complement hex form.
     */
    private static void logSuccess(String source, String detail, long cleanroomWindow, long hwnd) {
        if (cleanroomWindow != 0L) {
            CjkInputBridgeMod.LOGGER.info(
                    "HWND source={} detail={} GLFW=0x{} HWND=0x{}.",
                    source,
                    detail,
                    Long.toHexString(cleanroomWindow),
                    Long.toHexString(hwnd));
        } else {
            CjkInputBridgeMod.LOGGER.info(
                    "HWND source={} detail={} HWND=0x{}.", source, detail, Long.toHexString(hwnd));
        }
    }

    private static void logFailure(String source, String detail, Throwable error) {
        // Unwrapping first makes reflective failures report the exception thrown inside the
        // invoked method rather than InvocationTargetException.
        Throwable cleaned = unwrap(error);
        CjkInputBridgeMod.LOGGER.info(
                "HWND source={} detail={} unavailable: {}: {}.",
                source,
                detail,
                cleaned.getClass().getSimpleName(),
                cleaned.getMessage() == null ? "no message" : cleaned.getMessage());
        // The full stack trace goes only to debug, while the info line above keeps to the simple
        // class name and message.
        CjkInputBridgeMod.LOGGER.debug(
                "HWND source=" + source + " detail=" + detail + " failure.", cleaned);
    }

    private static Throwable unwrap(Throwable error) {
        Throwable current = error;
        // Loops through nested reflective wrappers. It stops at a wrapper whose cause is null, so
        // it never returns null for a non-null input.
        while (current instanceof InvocationTargetException && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
