Hello, ${user}! This is a test message from the issue tracker<#if baseUrl??> at ${baseUrl}</#if>: its Jabber settings work.
