/*
 * Inherits all behavior from the support FileProvider unchanged.
 */
package com.privodor.pipcamera;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
