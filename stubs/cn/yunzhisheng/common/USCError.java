// Stands in for the yunzhisheng speech SDK's error type. The recognizer stand-in reports no errors.
package cn.yunzhisheng.common;

public class USCError {
}
