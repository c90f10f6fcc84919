package com.sydalor.eurorepar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileNotFoundException;

/**
 * Robolectric's ImageDecoder makes no decoder from a file descriptor, so ImageView.setImageURI
 * with a file Uri (the car photo) throws under Robolectric. A file Uri here gets no descriptor,
 * and ImageDecoder then reads the file as a stream, its own fallback, which Robolectric decodes.
 * Tests that show a photo use it through @Config(shadows = ShadowFileUriContentResolver.class).
 */
@Implements(ContentResolver.class)
public class ShadowFileUriContentResolver extends ShadowContentResolver {

    /**
     * The real resolver, used for every Uri that is not a file.
     */
    @RealObject private ContentResolver resolver;

    @Implementation
    protected AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        // FileNotFoundException is how "no descriptor" is reported, so the caller falls back to a
        // stream. Other schemes keep the real behaviour.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) throw new FileNotFoundException("read as a stream: " + uri);
        // @Direct calls ContentResolver's own method and bypasses this shadow, so it does not call
        // back into itself.
        return reflector(Resolver.class, resolver).openAssetFileDescriptor(uri, mode, signal);
    }

    @ForType(ContentResolver.class)
    interface Resolver {
        @Direct
        AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException;
    }
}
