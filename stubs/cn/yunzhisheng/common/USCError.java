// Stands in for the yunzhisheng speech SDK's error type. The recognizer stand-in reports one
// when the run sets the system property usc.error.
package cn.yunzhisheng.common;

public class USCError {
}
