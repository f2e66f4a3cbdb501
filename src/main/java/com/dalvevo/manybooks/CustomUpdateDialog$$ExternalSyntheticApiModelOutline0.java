/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.dalvevo.manybooks;

public final class CustomUpdateDialog$$ExternalSyntheticApiModelOutline0 {
}
