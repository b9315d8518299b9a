/*
 * Formats epoch-millisecond timestamps, the current clock and millisecond durations into display
 * strings, and compares two timestamps by calendar day. Each formatter method builds a new
 * SimpleDateFormat per call, so no formatter instance is shared between threads, and all date
 * fields use the device's default time zone. formatRelativeDate builds on formatTime and
 * formatShortDateTime, the five parameterless time aliases all return getCurrentCompactTimestamp,
 * and formatCountdown pads its numbers through formatFixTwo.
 */
package in.eltedor.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The lint suppression covers the SimpleDateFormat constructions below that pass no Locale; those
 * format with the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * 时间格式转换（yy-MM-dd HH:mm）
	 */
	public static String formatShortDateTime(long timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
		return sdf.format(new Date(timeStamp));
	}

	/**
	 * 格式化时间（yyyy-MM-dd HH:mm:ss）
	 */
	public static String formatDateTime(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(ms));
	}

	/**
	 * 格式化时间（yyyy-MM-dd HH:mm:ss.SSS）
	 */
	public static String formatDateTimeMillis(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		return formatter.format(new Date(ms));
	}

	/**
	 * 按照格式返回时间（yyyy/MM/dd HH:mm）
	 */
	public static String formatSlashDateTime(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
		return formatter.format(new Date(ms));
	}

	/**
	 * 时间转换（24小时）
	 */
	public static String formatTime(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(ms));
	}

	/**
	 * 按照时间相对格式格式化，如今天，前天等
	 */
	public static String formatRelativeDate(long timeStamp) {
		String result = null;
		// 年月日一起比较，避免不同月份的同一日期被当作今天
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timeStamp);
		// Both days are rendered as yyyyMMdd and parsed to ints before subtracting; for example,
		// two days of one month ending in 15 and 14 give 1 and the "昨天" label. A later time on the
		// current day still gives 0, and a future day gives a negative value.
		int temp = Integer.parseInt(sdf.format(today)) - Integer.parseInt(sdf.format(otherDay));

		switch (temp) {
		case 0:
			result = "今天 " + formatTime(timeStamp);
			break;
		case 1:
			result = "昨天 " + formatTime(timeStamp);
			break;
		case 2:
			result = "前天 " + formatTime(timeStamp);
			break;
		default:
			// Anything other than 0, 1 or 2, including negative values for future days, is shown
			// as yy-MM-dd HH:mm.
			result = formatShortDateTime(timeStamp);
			break;
		}
		return result;
	}

	/**
	 * 把秒数转成分钟和秒（m:s）
	 */
	public static String formatMinutesSeconds(int ms) {
		// The argument is treated as a whole number of seconds: 125 gives minutes 2 and seconds 5,
		// returned as "2:5" because seconds are not zero-padded, while 45 gives just "45".
		int minutes = ms / 60;
		int seconds = ms % 60;

		if (minutes == 0) {
			return String.valueOf(seconds);
		} else {
			return minutes + ":" + seconds;
		}
	}

	/**
	 * 获得当前系统时间（yyyy-MM-dd），以自定义字符串形式返回
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获得当前系统时间（yyyy-MM-dd HH:mm:ss），以自定义字符串形式返回
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获得当前系统时间(yyyyMMddHHmmssSSS)，以自定义字符串形式返回
	 */
	public static String getCurrentCompactTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 请求参数 time 用的当前时间，同 getCurrentCompactTimestamp（yyyyMMddHHmmssSSS）
	 */
	public static String now() {
		return getCurrentCompactTimestamp();
	}

	public static String currentTime() {
		return getCurrentCompactTimestamp();
	}

	public static String getTime() {
		return getCurrentCompactTimestamp();
	}

	public static String getTimestamp() {
		return getCurrentCompactTimestamp();
	}

	public static String getCurrentTime() {
		return getCurrentCompactTimestamp();
	}

	/**
	 * 获得当前系统时间(yyyyMMddHHmm)，以自定义字符串形式返回
	 */
	public static String getCurrentCompactMinute() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 格式化时间（yyyy-MM-dd）
	 */
	public static String formatDate(long ms) {
		// Zero and negative timestamps return an empty string instead of a formatted epoch date.
		if (ms <= 0) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(ms));
	}

	/**
	 * 格式化时间（yyyy-MM-dd HH:mm）
	 */
	public static String formatDateMinute(long ms) {
		// Timestamps of zero or less yield an empty string, as in formatDate.
		if (ms <= 0) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(ms));
	}

	/**
	 * 获得时长（Long类型的毫秒数量）
	 */
	public static String formatDuration(Long duration) {
		// The unit constants are millisecond counts: second holds 60,000, hour 3,600,000 and day
		// 86,400,000. duration must be non-null because it is unboxed for the divisions.
		Integer millisecond = 1000;
		Integer second = millisecond * 60;
		Integer hour = second * 60;
		Integer day = hour * 24;
		// Each count is taken from what the larger units leave. For 3,725,000 ms, dayCount is 0
		// and hourCount 1. The 125,000 left over 60,000 gives secondCount 2, and the remaining
		// 5,000 over 1,000 gives millisecondCount 5, so the result is "01:02:05".
		Long dayCount = duration / day;
		Long hourCount = (duration - dayCount * day) / hour;
		Long secondCount = (duration - dayCount * day - hourCount * hour) / second;
		Long millisecondCount = (duration - dayCount * day - hourCount * hour - secondCount * second) / millisecond;
		Long millisecondCountOnly = duration - dayCount * day - hourCount * hour - secondCount * second - millisecondCount * millisecond;
		StringBuffer sb = new StringBuffer();
		// Days fold back into hours, so the output never shows a day field. For 90,061,000 ms,
		// hourCount becomes 1 + 24 = 25, giving "25:01:01".
		if (dayCount > 0) {
			hourCount += dayCount * 24;
		}
		if (hourCount > 0) {
			// Values 1 to 9 get a leading zero and zero takes the else branch, so each field has
			// at least two digits; larger hour totals such as 100 print in full.
			if (hourCount >= 1 && hourCount <= 9) {
				sb.append("0" + hourCount + ":");
			} else {
				sb.append(hourCount + ":");
			}
		} else {
			sb.append("00:");
		}
		if (secondCount > 0) {
			if (secondCount >= 1 && secondCount <= 9) {
				sb.append("0" + secondCount + ":");
			} else {
				sb.append(secondCount + ":");
			}
		} else {
			sb.append("00" + ":");
		}
		if (millisecondCount > 0) {
			if (millisecondCount >= 1 && millisecondCount <= 9) {
				sb.append("0" + millisecondCount);
			} else {
				sb.append(millisecondCount);
			}
		} else {
			sb.append("00");
		}

		return sb.toString();
	}

	/**
	 * 获得时长（中文格式）（Long类型的毫秒数量）
	 */
	public static String formatDurationChinese(Long duration) {
		Integer millisecond = 1000;
		Integer second = millisecond * 60;
		Integer hour = second * 60;
		Integer day = hour * 24;
		Long dayCount = duration / day;
		Long hourCount = (duration - dayCount * day) / hour;
		Long secondCount = (duration - dayCount * day - hourCount * hour) / second;
		Long millisecondCount = (duration - dayCount * day - hourCount * hour - secondCount * second) / millisecond;
		Long millisecondCountOnly = duration - dayCount * day - hourCount * hour - secondCount * second - millisecondCount * millisecond;
		StringBuffer sb = new StringBuffer();
		// Only two units are printed, starting at the first non-zero one, and lower parts are
		// dropped rather than rounded. For example, 3,725,000 ms gives "01小时02分" and 90,061,000 ms
		// gives "1天01小时". The day count is never padded.
		if (dayCount > 0) {
			sb.append(dayCount + "天");
			if (hourCount > 0) {
				if (hourCount >= 1 && hourCount <= 9) {
					sb.append("0" + hourCount + "小时");
				} else {
					sb.append(hourCount + "小时");
				}
			} else {
				sb.append("00小时");
			}
		} else if (hourCount > 0) {
			if (hourCount >= 1 && hourCount <= 9) {
				sb.append("0" + hourCount + "小时");
			} else {
				sb.append(hourCount + "小时");
			}
			if (secondCount > 0) {
				if (secondCount >= 1 && secondCount <= 9) {
					sb.append("0" + secondCount + "分");
				} else {
					sb.append(secondCount + "分");
				}
			} else {
				sb.append("00分");
			}
		} else if (secondCount > 0) {
			if (secondCount >= 1 && secondCount <= 9) {
				sb.append("0" + secondCount + "分");
			} else {
				sb.append(secondCount + "分");
			}
			if (millisecondCount > 0) {
				if (millisecondCount >= 1 && millisecondCount <= 9) {
					sb.append("0" + millisecondCount + "秒");
				} else {
					sb.append(millisecondCount + "秒");
				}
			} else {
				sb.append("00秒");
			}
		} else if (millisecondCount > 0) {
			if (millisecondCount >= 1 && millisecondCount <= 9) {
				sb.append("0" + millisecondCount + "秒");
			} else {
				sb.append(millisecondCount + "秒");
			}
		} else {
			// Durations under one second, including zero, give "0秒".
			sb.append("0秒");
		}

		return sb.toString();
	}

	/**
	 * 带位数的格式化
	 */
	private static String formatFixTwo(long count) {
		// Pads 1 to 9 to two digits. Zero returns "0", and values of 10 or more, as well as
		// negatives, are returned unchanged.
		if (count >= 1 && count <= 9) {
			return String.valueOf("0" + count);
		} else {
			return String.valueOf(count);
		}
	}

    /**
     * 获得时长（Long类型的毫秒数量），使用传入的单位
     */
    public static String formatCountdown(Long duration, String dayUnit, String hourUnit, String minuteUnit, String secondUnit) {
        Integer millisecond = 1000;
        Integer second = millisecond * 60;
        Integer hour = second * 60;
        Integer day = hour * 24;
        Long dayCount = duration / day;
        Long hourCount = (duration - dayCount * day) / hour;
        Long secondCount = (duration - dayCount * day - hourCount * hour) / second;
        Long millisecondCount = (duration - dayCount * day - hourCount * hour - secondCount * second) / millisecond;
        Long millisecondCountOnly = duration - dayCount * day - hourCount * hour - secondCount * second - millisecondCount * millisecond;
        StringBuffer sb = new StringBuffer();
        // Uses the same two-unit choice as formatDurationChinese, but each number goes through
        // formatFixTwo and a space separates the parts, so 90,061,000 ms gives "01" + dayUnit + "
        // 01" + hourUnit. Below one hour both the minute and second parts always appear, so zero
        // gives "00" + minuteUnit + " 00" + secondUnit.
        if (dayCount > 0) {
            sb.append(formatFixTwo(dayCount) + dayUnit);
            if (hourCount > 0) {
                sb.append(" " + TimeUtil.formatFixTwo(hourCount) + hourUnit);
            } else {
                sb.append(" " + "00" + hourUnit);
            }
        } else if (hourCount > 0) {
            sb.append(TimeUtil.formatFixTwo(hourCount) + hourUnit);
            if (secondCount > 0) {
                sb.append(" " + TimeUtil.formatFixTwo(secondCount) + minuteUnit);
            } else {
                sb.append(" " + "00" + minuteUnit);
            }
        } else {
            if (secondCount > 0) {
                sb.append(TimeUtil.formatFixTwo(secondCount) + minuteUnit);
            } else {
                sb.append("00" + minuteUnit);
            }
            if (millisecondCount > 0) {
                sb.append(" " + TimeUtil.formatFixTwo(millisecondCount) + secondUnit);
            } else {
                sb.append(" " + "00" + secondUnit);
            }
        }
        return sb.toString();
    }

	/**
	 * 判断是否同一天
	 */
	public static boolean isSameDay(long timeMillisecond1, long timeMillisecond2) {
		// Negative timestamps return false outright; zero is accepted.
		if (timeMillisecond1 < 0 || timeMillisecond2 < 0) {
			return false;
		}
		// Each Calendar uses the default time zone, so the same pair of instants can fall on one
		// day on one device and on different days on another.
		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();
		date1.setTime(new Date(timeMillisecond1));
        date2.setTime(new Date(timeMillisecond2));

		// Year, month and day of month are compared in turn, and each check is false as soon as an
		// earlier one fails.
		boolean isSameYear = date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
		boolean isSameDay = isSameMonth && date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
		return isSameDay;
	}

}
