/*
 * Turns the time between a timestamp and the current clock into a localized phrase such as a count
 * of minutes or days, using string and plural resources from the stored Context. The size of the
 * gap picks a bucket: seconds, one minute, minutes, one hour, hours, one day, days, one week,
 * weeks, one month, months, one year or years. timeAgo puts the optional prefix and suffix
 * resources around the phrase. timeAgoNoPrefix uses its own one-unit strings, adds the prefix and
 * leaves out the suffix. The Date overloads pass the Date's milliseconds on.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;

import com.branodex.R;

import java.util.Date;

public class TimeAgo {
    /**
     * Only used to look up resources, again on every call.
     */
    protected Context context;

    public TimeAgo(Context c){
        this.context = c;
    }
     /**
      * Earlier and later timestamps are worded the same way, because only the size of the gap is
      * used.
      */
     public String timeAgo(long millis){
         long now =(new Date()).getTime();
         long diff = now - millis;

            Resources resources = this.context.getResources();
         String prefix = resources.getString(R.string.time_ago_prefix);
         String suffix_temp = resources.getString(R.string.time_ago_suffix);
         String temp="";

         // The division runs on long values before widening, so seconds is a whole number.
         // Example: a gap of 1999 ms gives 1 second.
         double seconds = Math.abs(diff) / 1000;
         double minutes = seconds / 60;
         double hours   = minutes / 60;
         double days    = hours / 24;
         double years   = days / 365;

         // Example: a gap of 100000 ms gives 100 seconds and 1.67 minutes. It falls to the minutes
         // bucket and shows 2.
         if(seconds < 45){             // 45 seconds
             temp=resources.getString(R.string.time_ago_seconds);
         }else if(seconds < 90){       // 90 seconds
             temp=resources.getString(R.string.time_ago_minute);
         }else if(minutes < 45){       // 45 minutes
             // The rounded count is used both to pick the plural form and as the format argument.
             temp=resources.getQuantityString(
                     R.plurals.time_ago_minutes,(int)Math.round(minutes),(int)Math.round(minutes));
         }else if(minutes < 90){       // 90 minutes
             temp=resources.getString(R.string.time_ago_hour);
         }else if(hours < 24){         // 24 hours
             temp=resources.getQuantityString(
                     R.plurals.time_ago_hours,(int)Math.round(hours),(int)Math.round(hours));
         }else if(hours < 42){         // 42 hours
             // Gaps from 24 up to 42 hours read as one day.
             temp=resources.getString(R.string.time_ago_day);
         }else if(days < 7){           // 7 days
             temp=resources.getQuantityString(
                     R.plurals.time_ago_days,(int)Math.round(days),(int)Math.round(days));
         }else if(Math.round(days / 7) <=1){        // about 1 week
             // Math.round(days / 7) is at most 1 only below 10.5 days, so 7 up to 10.5 days read
             // as one week.
             temp=resources.getString(R.string.time_ago_week);
         }else if(days < 30){          // 30 days
             // Example: 20 days rounds 2.857 to 3 weeks.
             temp=resources.getQuantityString(
                     R.plurals.time_ago_weeks,(int)Math.round(days / 7),(int)Math.round(days / 7));
         }else if(days < 45){          // 45 days
             temp=resources.getString(R.string.time_ago_month);
         }else if(days < 365){         // 365 days
             // Months are 30 days. Example: 50 days rounds to 2.
             temp=resources.getQuantityString(
                     R.plurals.time_ago_months,(int)Math.round(days / 30),(int)Math.round(days / 30));
         }else if(years < 1.5){        // 1.5 years
             temp=resources.getString(R.string.time_ago_year);
         }else{
             // Example: 730 days is 2 years and shows 2.
             temp=resources.getQuantityString(
                     R.plurals.time_ago_years,(int)Math.round(years),(int)Math.round(years));
         }

         // An empty prefix or suffix adds neither text nor a separating space.
         StringBuilder builder = new StringBuilder();
         if (prefix.length() > 0) {
             builder.append(prefix).append(" ");
         }
         builder.append(temp);
         if (suffix_temp.length() > 0) {
             builder.append(" ").append(suffix_temp);
         }

         // The trim drops spaces at either end, including any that come from the resources.
         return builder.toString().trim();
     }

    public String timeAgo(Date date){
        return timeAgo(date.getTime());
    }

    /**
     * Same buckets as timeAgo, but the one-unit cases use the one_* strings and the result has the
     * prefix and no suffix.
     */
    public String timeAgoNoPrefix(long millis){
        long now =(new Date()).getTime();
        long diff = now - millis;

        Resources resources = this.context.getResources();
        String prefix = resources.getString(R.string.time_ago_prefix);

        String temp="";

        // Works the same way as in timeAgo: whole seconds taken from the absolute gap.
        double seconds = Math.abs(diff) / 1000;
        double minutes = seconds / 60;
        double hours   = minutes / 60;
        double days    = hours / 24;
        double years   = days / 365;

        if(seconds < 45){             // 45 seconds
            temp=resources.getString(R.string.time_ago_seconds);
        }else if(seconds < 90){       // 90 seconds
            temp=resources.getString(R.string.one_minute);
        }else if(minutes < 45){       // 45 minutes
            temp=resources.getQuantityString(
                    R.plurals.time_ago_minutes,(int)Math.round(minutes),(int)Math.round(minutes));
        }else if(minutes < 90){       // 90 minutes
            temp=resources.getString(R.string.one_hour);
        }else if(hours < 24){         // 24 hours
            temp=resources.getQuantityString(
                    R.plurals.time_ago_hours,(int)Math.round(hours),(int)Math.round(hours));
        }else if(hours < 42){         // 42 hours
            temp=resources.getString(R.string.one_day);
        }else if(days < 7){           // 7 days
            temp=resources.getQuantityString(
                    R.plurals.time_ago_days,(int)Math.round(days),(int)Math.round(days));
        }else if(Math.round(days / 7) <=1){        // about 1 week
            temp=resources.getString(R.string.one_week);
        }else if(days < 30){          // 30 days
            temp=resources.getQuantityString(
                    R.plurals.time_ago_weeks,(int)Math.round(days / 7),(int)Math.round(days / 7));
        }else if(days < 45){          // 45 days
            temp=resources.getString(R.string.one_month);
        }else if(days < 365){         // 365 days
            temp=resources.getQuantityString(
                    R.plurals.time_ago_months,(int)Math.round(days / 30),(int)Math.round(days / 30));
        }else if(years < 1.5){        // 1.5 years
            temp=resources.getString(R.string.one_year);
        }else{
            temp=resources.getQuantityString(
                    R.plurals.time_ago_years,(int)Math.round(years),(int)Math.round(years));
        }

        StringBuilder builder = new StringBuilder();
        if (prefix.length() > 0) {
            builder.append(prefix).append(" ");
        }
        builder.append(temp);


        return builder.toString().trim();
    }

    public String timeAgoNoPrefix(Date date){
        return timeAgoNoPrefix(date.getTime());
    }

}
