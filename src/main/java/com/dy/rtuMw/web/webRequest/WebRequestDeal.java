/*
 * POSTs an arbitrary object as JSON to a URL the caller supplies, and reads the reply as a
 * BaseResponse. It uses the same steps as the command-result callback: the blank-URL guard, the
 * UTF-8 string converter and the Token header. Failures are only logged, so callers get no return
 * value or exception.
 */
package com.dy.rtuMw.web.webRequest;

import com.dy.common.webUtil.BaseResponse;
import com.dy.rtuMw.server.ServerProperties;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * web方式上送
 */
@Component
public class WebRequestDeal
{
    private static final Logger log = LogManager.getLogger(WebRequestDeal.class.getName());

    private RestTemplate restTemplate;

    @Autowired
    public void setRestTemplate(RestTemplate restTemplate)
    {
        this.restTemplate = restTemplate;
    }

    /**
     * 以POST方式将对象发送到webUrl
     *
     * @param webUrl
     */
    public void deal(String webUrl, Object obj)
    {

        if (webUrl == null || webUrl.trim().equals("") || webUrl.trim().equals("http://0.0.0.0"))
        {
            log.error("严重错误，web访问的URL为空");
            return;
        }

        String url = UriComponentsBuilder.fromUriString(webUrl).build().toUriString();

        // This replaces index 1 of the injected RestTemplate's converter list on every call. The
        // list is shared, so other users of that RestTemplate also get the UTF-8 converter.
        restTemplate.getMessageConverters().set(1,
                new StringHttpMessageConverter(StandardCharsets.UTF_8));


        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"));
        headers.set("Token", ServerProperties.orgTag);


        // obj goes to the RestTemplate as it is, and whichever converter accepts its type with
        // application/json serializes it.
        HttpEntity<?> httpEntity = new HttpEntity<Object>(obj, headers);

        ResponseEntity<BaseResponse> response = null;
        try
        {
            // An exception here is logged with its stack trace and not rethrown.
            response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, BaseResponse.class);
        }
        catch (Exception e)
        {
            log.error("web访问请求发生异常", e);
        }


    }
}
