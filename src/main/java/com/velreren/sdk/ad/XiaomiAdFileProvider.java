/*
 * Empty subclass of androidx FileProvider that adds no behaviour of its own.
 */
package com.velreren.sdk.ad;

import androidx.core.content.FileProvider;

public class XiaomiAdFileProvider extends FileProvider {
}
