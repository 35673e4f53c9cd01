package com.privodor.pipcamera;

public final class BuildConfig {}
