/*
 * Gives the exact number of bytes a struct writes; CInMsg allocates exactly this much.
 */
package com.mirator.userapi;

public interface ISerializedSize {
    int getSerializedSize();
}
