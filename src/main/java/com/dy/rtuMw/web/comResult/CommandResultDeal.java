/*
 * Sends an RTU command result back to the web side by POSTing the whole Data object as JSON to the
 * callback URL carried inside that Data. deal first rejects a missing or placeholder URL. It then
 * sets a UTF-8 string converter on the injected RestTemplate and adds JSON and Token headers. A
 * failed POST is only logged. setRestTemplate must have run before deal is called.
 */
package com.dy.rtuMw.web.comResult;

import com.dy.common.mw.protocol.Data;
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
 * 命令结果回调
 */
@Component
public class CommandResultDeal
{
    private static final Logger log = LogManager.getLogger(CommandResultDeal.class.getName());

    private RestTemplate restTemplate;

    @Autowired
    public void setRestTemplate(RestTemplate restTemplate)
    {
        this.restTemplate = restTemplate;
    }

    /**
     * Data对象里的所有数据都需要返回前端
     * @param data
     */
    public void deal(Data data)
    {

        if(data.rtuResultSendWebUrl == null || data.rtuResultSendWebUrl.trim().equals("") || data.rtuResultSendWebUrl.trim().equals("http://0.0.0.0"))
        {
            log.error("严重错误，在com.dy.aceMw.web.comResult.CommandResultDeal里，处理的是RTU命令结果Node，但数据中rtuResultSendWebUrl为空");
            return;
        }

        String url = UriComponentsBuilder.fromUriString(data.rtuResultSendWebUrl).build().toUriString();

        // This overwrites whatever converter sits at index 1 of the injected RestTemplate's list
        // on every call, and other users of that RestTemplate see the change. A list with fewer
        // than two converters throws here, outside the try.
        restTemplate.getMessageConverters().set(1,
                new StringHttpMessageConverter(StandardCharsets.UTF_8));


        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"));
        headers.set("Token", ServerProperties.orgTag);


        HttpEntity<?> httpEntity = new HttpEntity<Object>(data, headers);

        ResponseEntity<WebResponseVo> response = null;

        try
        {
            // Any exception is logged and swallowed, so deal returns normally whether or not the
            // POST reached the web side.
            response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, WebResponseVo.class);
        }
        catch (Exception e)
        {
            log.error("命令结果回调发生异常", e);
            e.printStackTrace();
        }


    }
}
