/*
 * Constants holder with no members.
 */
package com.yy.constants;

public class BaseKeyConstants {
}
