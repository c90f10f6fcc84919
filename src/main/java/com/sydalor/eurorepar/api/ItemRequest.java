/*
 * Describes one logged network request (its app, window, calling method, URL, parameters and
 * answer) and renders it as text. The constructor fills every field after the first two with a
 * default text and an empty parameter list. Callers then set the fields and add ItemParam entries
 * before calling getAllData.
 */
package com.sydalor.eurorepar.api;

import java.util.ArrayList;

public class ItemRequest {

    public String appName; // Приложение
    public String activityName; // Окно
    public String activityLog; // Комментарий к окну
    public String requestName; // Название метода в котором вызывается запрос
    public String requestLog; // Комментарий к методу
    public String requestUrl; // Url запроса
    public ArrayList<ItemParam> requestParams; // Параметры url
    public String answerRequest; // Ответ запроса

    public ItemRequest(String appName, String activityName) {
        this.appName = appName;
        this.activityName = activityName;
        activityLog = "Значение по умолчанию";
        requestName = "Значение по умолчанию";
        requestLog = "Значение по умолчанию";
        requestUrl = "Значение по умолчанию";
        requestParams = new ArrayList<ItemParam>();
        answerRequest = "Значение по умолчанию";
    }

    /**
     * Joins parameters as name=value lines with no trailing newline; [a=1, b=2] gives "a=1\nb=2",
     * and an empty list gives an empty string.
     */
    public String getRequestParams() {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<requestParams.size(); i++) {
            sb.append(requestParams.get(i).name+"="+requestParams.get(i).value);
            if (i!=requestParams.size()-1) sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Appends ? and the pairs joined by &, so url with a=1 and b=2 gives url?a=1&b=2; with no
     * parameters the result ends in a bare ?. Names and values are inserted as they are.
     */
    public String getFullRequestLink() {
        StringBuilder sb = new StringBuilder();
        sb.append(requestUrl);
        sb.append("?");

        for (int i=0; i<requestParams.size(); i++) {
            sb.append(requestParams.get(i).name+"="+requestParams.get(i).value);
            if (i!=requestParams.size()-1) sb.append("&");
        }

        return sb.toString();
    }

    /**
     * Builds a labelled block numbered 0 to 7 under an ItemRequest header, reusing both parameter
     * renderings.
     */
    public String getAllData() {
        String s0 = "0) Приложение: " + appName+ "\n";
        String s1 = "1) Окно: " + activityName + "\n";
        String s2 = "2) Метод в котором выполняется запрос: " + requestName + "\n";
        String s3 = "3) Комментарий к методу в котором выполняется запрос: " + requestLog + "\n";
        String s4 = "4) Url запроса: " + requestUrl + "\n";
        String s5 = "5) Параметры запроса: \n" + getRequestParams() + "\n";
        String s6 = "6) Полная ссылка запроса: " + getFullRequestLink() + "\n";
        String s7 = "7) Ответ запроса: " + answerRequest;
        return "ItemRequest\n"+s0+s1+s2+s3+s4+s5+s6+s7;
    }
}
