/*
 * Drives the Objective-C runtime through JNA to add items and separators to the macOS application
 * menu. One runtime class, created once, carries two methods backed by Java callbacks: one runs
 * queued Java tasks on the AppKit main thread, the other runs the Runnable registered for a
 * clicked item's target. Public calls enqueue a task and block on performSelectorOnMainThread
 * until it has run, and each task inserts at index 3 of the submenu of the main menu's first item.
 * Nothing is inserted unless setAllowMenuMutation(true) was called, and log lines appear only when
 * diagnostics are enabled.
 */
package solnotra;

import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * macOS-only helper for adding items to the application menu (the menu titled
 * after the application, immediately to the right of the Apple menu).
 */
public final class MacApplicationMenuJNA {

    /**
     * Keyed by the address of each menu item's own target instance, so the click callback can find
     * the action from its self argument.
     */
    private static final Map<Pointer, Runnable> ACTIONS = new HashMap<>();
    /**
     * Filled from any thread and drained on the main thread by RUN_ON_MAIN_THREAD_CALLBACK.
     */
    private static final Queue<Runnable> MAIN_THREAD_TASKS = new ConcurrentLinkedQueue<>();

    /**
     * Set once by ensureTargetClass and reused for every target instance.
     */
    private static Pointer targetClass;
    private static boolean diagnosticsEnabled = false;
    /**
     * Off by default, so menu tasks still run and log but insert nothing until enabled.
     */
    private static boolean allowMenuMutation = false;

    /**
     * Matches an Objective-C method implementation taking self, the selector and one object
     * argument, the shape described by the type encoding v@:@ (void return, object, selector,
     * object).
     */
    private interface ObjCActionCallback extends Callback {
        void callback(Pointer self, Pointer cmd, Pointer sender);
    }

    /**
     * Held in a static field so the callback object stays reachable while native code may call it,
     * as JNA requires; clicks on a target with no registered action do nothing.
     */
    private static final ObjCActionCallback ACTION_CALLBACK =
            (self, cmd, sender) -> {
                Runnable action = ACTIONS.get(self);
                if (action != null) {
                    action.run();
                }
            };

    private static final ObjCActionCallback RUN_ON_MAIN_THREAD_CALLBACK =
            (self, cmd, sender) -> {
                log("RUN_ON_MAIN_THREAD_CALLBACK entered. Java thread="
                        + Thread.currentThread().getName()
                        + ", NSThread.isMainThread="
                        + isNSThreadMainThread());

                Runnable runnable;
                // The whole queue is drained, so one selector call may also run tasks queued by
                // other threads, and a later call may find nothing left.
                while ((runnable = MAIN_THREAD_TASKS.poll()) != null) {
                    runnable.run();
                }
            };

    private MacApplicationMenuJNA() { }

    public static void setDiagnosticsEnabled(boolean enabled) {
        diagnosticsEnabled = enabled;
    }

    public static void setAllowMenuMutation(boolean allowed) {
        allowMenuMutation = allowed;
    }

    /**
     * Requires an os.name containing mac, the JNA Native class and a loadable objc library;
     * catching Throwable turns missing-class and link errors into false.
     */
    public static boolean isAvailable() {
        if (!System.getProperty("os.name", "").toLowerCase().contains("mac")) {
            return false;
        }

        try {
            Class.forName("com.sun.jna.Native");
            NativeLibrary.getInstance("objc");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Logs the menu chain once from the calling thread and once from the main thread, so the two
     * results can be compared.
     */
    public static void runDiagnostics() {
        if (!isAvailable()) {
            log("JNA/Cocoa diagnostics skipped: unavailable.");
            return;
        }

        log("Diagnostics requested. Java thread=" + Thread.currentThread().getName()
                + ", NSThread.isMainThread=" + isNSThreadMainThread());

        logMenuState("diagnostics/direct");

        runOnMainQueue(() -> {
            log("Diagnostics running via runOnMainQueue. Java thread="
                    + Thread.currentThread().getName()
                    + ", NSThread.isMainThread="
                    + isNSThreadMainThread());
            logMenuState("diagnostics/main-selector");
        });
    }

    /**
     * Blocks until the main thread has run the task; both guards are checked there, not at call
     * time, and the action is stored only when the item is actually inserted.
     */
    public static void addApplicationMenuItem(String title, Runnable action) {
        if (!isAvailable()) {
            return;
        }

        runOnMainQueue(() -> {
            log("addApplicationMenuItem requested: " + title
                    + ". Java thread=" + Thread.currentThread().getName()
                    + ", NSThread.isMainThread=" + isNSThreadMainThread());

            logMenuState("before add item");

            if (!allowMenuMutation) {
                log("Menu mutation disabled. Not inserting item: " + title);
                return;
            }

            if (!isNSThreadMainThread()) {
                log("Refusing to insert menu item because NSThread.isMainThread is false.");
                return;
            }

            try {
                ensureTargetClass();

                Pointer appMenu = getApplicationMenu();
                if (isNull(appMenu)) {
                    log("Cannot insert menu item because appMenu is null.");
                    return;
                }

                // The item's action is the class's click method, sent to the target instance
                // created below.
                Pointer item = msg(cls("NSMenuItem"), "alloc");
                item = msg(
                        item,
                        "initWithTitle:action:keyEquivalent:",
                        nsString(title),
                        sel("balfMenuItemClicked:"),
                        nsString("")
                );

                // A new instance per item gives each one a distinct self pointer for the ACTIONS
                // lookup.
                Pointer target = msg(targetClass, "alloc");
                target = msg(target, "init");

                ACTIONS.put(target, action);

                // The extra retain keeps the instance alive after this method returns; nothing in
                // this class releases it or removes its ACTIONS entry.
                msg(target, "retain");
                msg(item, "setTarget:", target);

                log("Inserting menu item at index 3: " + title);
                // The position is fixed, so later inserts land above earlier ones: adding A then B
                // leaves B at index 3 and A at 4.
                msg(appMenu, "insertItem:atIndex:", item, 3);

                logMenuState("after add item");
            } catch (Throwable t) {
                log("Java-side throwable while adding menu item: "
                        + t.getClass().getName()
                        + ": " + t.getMessage());
            }
        });
    }

    /**
     * Follows the same queue, guards and index-3 rule as item insertion, but needs no target or
     * action.
     */
    public static void addApplicationMenuSeparator() {
        if (!isAvailable()) {
            return;
        }

        runOnMainQueue(() -> {
            log("addApplicationMenuSeparator requested. Java thread="
                    + Thread.currentThread().getName()
                    + ", NSThread.isMainThread=" + isNSThreadMainThread());

            logMenuState("before add separator");

            if (!allowMenuMutation) {
                log("Menu mutation disabled. Not inserting separator.");
                return;
            }

            if (!isNSThreadMainThread()) {
                log("Refusing to insert separator because NSThread.isMainThread is false.");
                return;
            }

            try {
                Pointer appMenu = getApplicationMenu();
                if (isNull(appMenu)) {
                    log("Cannot insert separator because appMenu is null.");
                    return;
                }

                Pointer separator = msg(cls("NSMenuItem"), "separatorItem");

                log("Inserting separator at index 3.");
                msg(appMenu, "insertItem:atIndex:", separator, 3);

                logMenuState("after add separator");
            } catch (Throwable t) {
                log("Java-side throwable while adding separator: "
                        + t.getClass().getName()
                        + ": " + t.getMessage());
            }
        });
    }

    /**
     * synchronized keeps two threads from both trying to create the class.
     */
    private static synchronized void ensureTargetClass() {
        if (targetClass != null) {
            return;
        }

        Pointer nsObject = cls("NSObject");

        // objc_allocateClassPair returns nil when a class with that name already exists; the third
        // argument asks for no extra instance bytes.
        targetClass = (Pointer) objc("objc_allocateClassPair").invoke(
                Pointer.class,
                new Object[] { nsObject, "BalfJnaMenuTarget", 0 }
        );

        if (targetClass == null) {
            // The class could not be allocated, so look up an existing one by name
            targetClass = cls("BalfJnaMenuTarget");
            // The existing class is used as it is, without adding the methods again.
            return;
        }

        // Methods must be added before the class pair is registered below.
        objc("class_addMethod").invoke(
                int.class,
                new Object[] {
                        targetClass,
                        sel("balfRunOnMainThread:"),
                        RUN_ON_MAIN_THREAD_CALLBACK,
                        "v@:@"
                }
        );

        objc("class_addMethod").invoke(
                int.class,
                new Object[] {
                        targetClass,
                        sel("balfMenuItemClicked:"),
                        ACTION_CALLBACK,
                        "v@:@"
                }
        );

        objc("objc_registerClassPair").invokeVoid(new Object[] { targetClass });
    }

    /**
     * Each call allocates and retains a fresh target, and releases it twice once the call returns.
     * With waitUntilDone true, the caller blocks until the queue is drained, and on the main thread
     * the selector runs immediately.
     */
    private static void runOnMainQueue(Runnable runnable) {
        // A null task is dropped before any native work.
        if (runnable == null) {
            return;
        }

        try {
            ensureTargetClass();

            // Queued before the selector is performed so the drain it triggers finds this task.
            MAIN_THREAD_TASKS.add(runnable);

            Pointer target = msg(targetClass, "alloc");
            target = msg(target, "init");

            msg(target, "retain");

            log("Calling performSelectorOnMainThread. Current Java thread="
                    + Thread.currentThread().getName()
                    + ", NSThread.isMainThread="
                    + isNSThreadMainThread());

            // The object argument is null, so the callback's sender parameter receives null.
            msg(
                    target,
                    "performSelectorOnMainThread:withObject:waitUntilDone:",
                    sel("balfRunOnMainThread:"),
                    null,
                    true
            );

            msg(target, "release");
            msg(target, "release");
        } catch (Throwable t) {
            log("runOnMainQueue failed: "
                    + t.getClass().getName()
                    + ": " + t.getMessage());
        }
    }

    /**
     * Walks sharedApplication, mainMenu, item 0 and its submenu, logging and returning null at the
     * first missing link.
     */
    private static Pointer getApplicationMenu() {
        Pointer nsApp = msg(cls("NSApplication"), "sharedApplication");

        if (isNull(nsApp)) {
            log("NSApplication.sharedApplication returned null.");
            return null;
        }

        Pointer mainMenu = msg(nsApp, "mainMenu");
        if (isNull(mainMenu)) {
            log("NSApplication.mainMenu returned null.");
            return null;
        }

        Pointer appMenuItem = msg(mainMenu, "itemAtIndex:", 0);
        if (isNull(appMenuItem)) {
            log("mainMenu itemAtIndex:0 returned null.");
            return null;
        }

        Pointer appMenu = msg(appMenuItem, "submenu");
        if (isNull(appMenu)) {
            log("Application menu submenu returned null.");
            return null;
        }

        return appMenu;
    }

    /**
     * Walks the same chain without stopping early, reporting -1 as the count when the menu is
     * missing, and never throws.
     */
    private static void logMenuState(String label) {
        try {
            Pointer nsApp = msg(cls("NSApplication"), "sharedApplication");
            Pointer mainMenu = isNull(nsApp) ? null : msg(nsApp, "mainMenu");
            Pointer appMenuItem = isNull(mainMenu) ? null : msg(mainMenu, "itemAtIndex:", 0);
            Pointer appMenu = isNull(appMenuItem) ? null : msg(appMenuItem, "submenu");

            long appMenuCount = isNull(appMenu) ? -1 : msgLong(appMenu, "numberOfItems");

            log(label
                    + ": nsApp=" + pointerToString(nsApp)
                    + ", mainMenu=" + pointerToString(mainMenu)
                    + ", appMenuItem=" + pointerToString(appMenuItem)
                    + ", appMenu=" + pointerToString(appMenu)
                    + ", appMenu item count=" + appMenuCount);
        } catch (Throwable t) {
            log(label
                    + ": failed to log menu state: "
                    + t.getClass().getName()
                    + ": " + t.getMessage());
        }
    }

    /**
     * Any failure reads as false, so the main-thread guards then refuse to change the menu.
     */
    private static boolean isNSThreadMainThread() {
        try {
            return msgBoolean(cls("NSThread"), "isMainThread");
        } catch (Throwable e) {
            return false;
        }
    }

    private static Pointer cls(String name) {
        return (Pointer) objc("objc_getClass").invoke(Pointer.class, new Object[] { name });
    }

    /**
     * sel_registerName returns the selector for a name, registering it if it is new.
     */
    private static Pointer sel(String name) {
        return (Pointer) objc("sel_registerName").invoke(Pointer.class, new Object[] { name });
    }

    /**
     * JNA passes the Java String as a native C string.
     */
    private static Pointer nsString(String text) {
        return msg(cls("NSString"), "stringWithUTF8String:", text);
    }

    /**
     * Builds the objc_msgSend argument list as receiver, selector, then args; msg(menu,
     * "insertItem:atIndex:", item, 3) sends [menu, sel, item, 3].
     */
    private static Pointer msg(Pointer receiver, String selector, Object... args) {
        Object[] fullArgs = new Object[args.length + 2];
        fullArgs[0] = receiver;
        fullArgs[1] = sel(selector);
        System.arraycopy(args, 0, fullArgs, 2, args.length);

        return (Pointer) objc("objc_msgSend").invoke(Pointer.class, fullArgs);
    }

    /**
     * Same argument layout as msg, with the result read as a boolean.
     */
    private static boolean msgBoolean(Pointer receiver, String selector, Object... args) {
        Object[] fullArgs = new Object[args.length + 2];
        fullArgs[0] = receiver;
        fullArgs[1] = sel(selector);
        System.arraycopy(args, 0, fullArgs, 2, args.length);

        return (Boolean) objc("objc_msgSend").invoke(boolean.class, fullArgs);
    }

    /**
     * Same layout, with the result read as a long, used for item counts.
     */
    private static long msgLong(Pointer receiver, String selector, Object... args) {
        Object[] fullArgs = new Object[args.length + 2];
        fullArgs[0] = receiver;
        fullArgs[1] = sel(selector);
        System.arraycopy(args, 0, fullArgs, 2, args.length);

        return (Long) objc("objc_msgSend").invoke(long.class, fullArgs);
    }

    /**
     * Looks the library and function up again on every call rather than caching them.
     */
    private static Function objc(String name) {
        return NativeLibrary.getInstance("objc").getFunction(name);
    }

    /**
     * Covers both a Java null and a Pointer whose native address is zero, which is how a nil
     * result can arrive.
     */
    private static boolean isNull(Pointer pointer) {
        return pointer == null || Pointer.nativeValue(pointer) == 0L;
    }

    private static String pointerToString(Pointer pointer) {
        if (isNull(pointer)) {
            return "null";
        }

        return "0x" + Long.toHexString(Pointer.nativeValue(pointer));
    }

    /**
     * Every diagnostic line goes through here and reaches standard output only when diagnostics
     * are enabled.
     */
    private static void log(String message) {
        if (diagnosticsEnabled) {
            System.out.println("[MacApplicationMenuJNA] " + message);
        }
    }
}
