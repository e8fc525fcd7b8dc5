/*
 * Subclasses androidx FileProvider unchanged, adding no behavior of its own.
 */
package com.velreren.game;

import androidx.core.content.FileProvider;

public class JMFileProvider extends FileProvider {
}
