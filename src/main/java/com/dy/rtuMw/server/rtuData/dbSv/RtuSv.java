/*
 * Spring service bean in this package that currently declares no members.
 */
package com.dy.rtuMw.server.rtuData.dbSv;

import org.springframework.stereotype.Service;

@Service
public class RtuSv {
}
