package com.facebook.ads;

/** Stand-in for Facebook's ad listener: a(AdError) error, a() loaded, b() clicked, c() impression. */
public interface AdListener {
    void a(AdError error);

    void a();

    void b();

    void c();
}
