/*
 * Splits question text into an ordered list of plain-text and URL segments, treating each [[...]]
 * marker as a link. One pass over the regex matches records where each marker sits and resolves
 * its URL; a second pass walks those offsets to slice out the text between markers. Both methods
 * follow the same steps and differ only in the item type they build.
 */
package com.easefun.polyvsdk;

import android.text.TextUtils;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class PolyvQuestionUtil {

    /**
     * Builds QAFormatVO items; otherwise identical to parseQA2.
     */
    @Deprecated
    public static List<QAFormatVO> parseQA(String stringQA) throws JSONException {
        // Inner text may not contain [ or ], so nested brackets never form a marker.
        Pattern p = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]");
        // 匹配[[]]
        Matcher m = p.matcher(stringQA);
        // 匹配以http或https开头的url
        Pattern pUrl = Pattern.compile("^[hH][tT][tT][pP].+$");

        // Offsets are kept so the second loop can slice the gaps between markers once every match
        // is known.
        class MatchRange {
            private int start = 0;
            private int end = 0;
        }
        List<MatchRange> matchRanges = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        int start = 0, end;
        int len = stringQA.length();

        while (m.find()) {
            MatchRange matchRange = new MatchRange();
            matchRange.start = m.start();
            matchRange.end = m.end();
            matchRanges.add(matchRange);

            String matchText = m.group();
            // Drops the two-character [[ and ]] delimiters.
            String url = matchText.substring(2, matchText.length() - 2);
            Matcher matcher = pUrl.matcher(url);
            if (!matcher.find()) {
                url = "https://go.video-host.example/gs.php?" + url;
            }
            urls.add(url);
        }

        List<QAFormatVO> resultList = new ArrayList<>();
        int i = 0;
        String content;
        for (MatchRange matchRange : matchRanges) {
            content = stringQA.substring(start, matchRange.start);
            if (!TextUtils.isEmpty(content)) {
                resultList.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, content));
            }
            resultList.add(new QAFormatVO(PolyvQAFormatVO.StringType.URL, urls.get(i)));
            start = matchRange.end;
            i++;
        }
        if (start < len) {
            end = len;
            content = stringQA.substring(start, end);
            resultList.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, content));
        }

        return resultList;
    }

    /**
     * For example, "see [[abc]] now" yields STRING "see ", URL ".../gs.php?abc" and STRING " now".
     */
    public static List<PolyvQAFormatVO> parseQA2(String stringQA) {
        Pattern p = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]");
        // 匹配[[]]
        Matcher m = p.matcher(stringQA);
        // 匹配以http或https开头的url
        Pattern pUrl = Pattern.compile("^[hH][tT][tT][pP].+$");

        // Marker offsets for the second pass; urls stays parallel to this list by index.
        class MatchRange {
            private int start = 0;
            private int end = 0;
        }
        List<MatchRange> matchRanges = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        int start = 0, end;
        int len = stringQA.length();

        while (m.find()) {
            MatchRange matchRange = new MatchRange();
            matchRange.start = m.start();
            matchRange.end = m.end();
            matchRanges.add(matchRange);

            String matchText = m.group();
            String url = matchText.substring(2, matchText.length() - 2);
            Matcher matcher = pUrl.matcher(url);
            if (!matcher.find()) {
                url = "https://go.video-host.example/gs.php?" + url;
            }
            urls.add(url);
        }

        List<PolyvQAFormatVO> resultList = new ArrayList<>();
        int i = 0;
        String content;
        for (MatchRange matchRange : matchRanges) {
            // Text since the previous marker; adjacent markers give an empty gap, which is
            // skipped.
            content = stringQA.substring(start, matchRange.start);
            if (!TextUtils.isEmpty(content)) {
                resultList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, content));
            }
            // i indexes urls in step with matchRanges.
            resultList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.URL, urls.get(i)));
            start = matchRange.end;
            i++;
        }
        // Adds text after the last marker. With no markers the whole input becomes one STRING; an
        // empty input yields an empty list.
        if (start < len) {
            end = len;
            content = stringQA.substring(start, end);
            resultList.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, content));
        }

        return resultList;
    }

}
