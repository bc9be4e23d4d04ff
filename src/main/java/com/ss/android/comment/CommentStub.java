/*
 * Declares an empty public class with no fields or methods.
 */
package com.ss.android.comment;

public class CommentStub{
}
