/*
 * Loads icon images from the trace bundle on first request and caches them by bundle-relative path
 * in one static map shared by all callers. getTraceIcon and getFlameIcon only build that path and
 * delegate to getImage, which calls loadImage on a cache miss. Cached images are owned by the
 * registry and stay alive until disposeAll. disposeAll must therefore run only once no widget
 * still shows them.
 */
package org.talvevan.ide.tools.trace.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Self-contained image registry for Trace View.
 * <p>
 * Manages icon images for the trace toolbar, buttons, and menu items.
 * Uses a private static Map for caching.
 * </p>
 * Images are loaded from the Trace View bundle; trace specific icons
 * live under icons/trace/.
 */

public class TraceImageRegistry {

    // Image registry for caching loaded images
    private static final Map<String, Image> images = new HashMap<>();
    
    // Base paths for icons
    private static final String ICONS_PATH = "icons/trace/";
    
    // Trace control icons
    public static final String TRACE_START = "start_trace.png";
    public static final String TRACE_STOP = "stop_trace.png";
    public static final String TRACE_DUMP = "download_trace.png";
    public static final String TRACE_SETTING = "setting_trace.png";
    public static final String RELOAD_TRACE = "reload_trace_file.png";
    public static final String TRACE_CLEAR = "clear_trace.png";
    public static final String SAVE_TRACE = "save_trace_log.png";
    public static final String CLEAR_VIEWER = "clear_viewer.png";
    
    // Step control icons
    public static final String STEP_PREVIOUS = "step_into_previous_line.png";
    public static final String STEP_NEXT = "step_into_next_line.png";
    public static final String STEP_TOGGLE = "toggle_instruction_stepping.png";
    
    // Search icons
    public static final String SEARCH_BACKWARD = "search_backward.png";
    public static final String SEARCH_FORWARD = "search_forward.png";
    public static final String SEARCH_INTERRUPT = "search_interrupt.png";
    
    // Other icons
    public static final String FLAME_GRAPH = "flame.png";


    /**
     * Private constructor to prevent instantiation.
     */
    private TraceImageRegistry() {
        // Utility class - no instantiation
    }

    /**
     * Get an image from the registry by key.
     *
     * @param imageName the image key/name
     * @return the image, or null if not found
     */
    public static Image getImage(String imageName) {
        // computeIfAbsent stores nothing when loadImage returns null, so a missing or broken icon
        // is retried, and logged again, on every call.
        return images.computeIfAbsent(imageName, TraceImageRegistry::loadImage);
    }

    /**
     * Get a trace-specific icon by name.
     *
     * @param iconName the icon file name
     * @return the icon image
     */
    public static Image getTraceIcon(String iconName) {
        // Prefixes icons/trace/, so TRACE_STOP resolves to icons/trace/stop_trace.png.
        return getImage(ICONS_PATH + iconName);
    }

    /**
     * Get the flame graph icon.
     *
     * @return the flame graph icon
     */
    public static Image getFlameIcon() {
        // Looks in icons/ rather than icons/trace/, so the flame icon's cache key is
        // icons/flame.png.
        return getImage("icons/" + FLAME_GRAPH);
    }


    /**
     * Load an image from the specified path of the Trace View bundle.
     *
     * @param imageName the image path name
     * @return the loaded image, or null if not found
     */
    private static Image loadImage(String imageName) {
        // If the bundle is missing, getBundle returns null and the chained getEntry throws. That
        // failure, and any failure while creating the image, lands in the catch, which logs and
        // returns null instead of propagating.
        try {
            // Try to load from bundle entry
            ImageDescriptor descriptor = ImageDescriptor.createFromURL(
                    Platform.getBundle("org.talvevan.ide.tools.trace").getEntry(imageName));
            if (descriptor == null) {
                return null;
            }
            return descriptor.createImage();
        } catch (Exception e) {
            Logging.logError("Failed to load image: " + imageName, 
                    "org.talvevan.ide.tools.trace");
            return null;
        }
    }

    /**
     * Dispose all cached images.
     */
    public static void disposeAll() {
        for (Image image : images.values()) {
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        // Clearing after disposal keeps disposed images from being handed out, and a later
        // getImage loads a fresh one.
        images.clear();
    }
}
