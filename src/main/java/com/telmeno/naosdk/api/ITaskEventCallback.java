/*
 * Java-side proxy for a native callback object: CppProxy wraps a nonzero native handle, forwards
 * didStateChanged to native code and releases the handle through destroy or finalize.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOTASTEVENTSTATE;

/**
* JNI Generated
 */
public abstract class ITaskEventCallback
{
    public abstract void didStateChanged(NAOTASTEVENTSTATE event);

    private static final class CppProxy extends ITaskEventCallback
    {
        private final long nativeRef;
        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected so the proxy never forwards calls or releases a null
            // native pointer.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes release happen once, even when an explicit destroy is followed by
            // finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void didStateChanged(NAOTASTEVENTSTATE event)
        {
            // The check runs only when assertions are enabled; otherwise a destroyed proxy still
            // calls native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_didStateChanged(this.nativeRef, event);
        }
        private native void native_didStateChanged(long _nativeRef, NAOTASTEVENTSTATE event);
    }
}
