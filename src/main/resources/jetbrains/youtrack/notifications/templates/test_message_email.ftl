<#ftl output_format="HTML">
<html>
<body>
<p>Hello, ${user}!</p>
<p>This is a test message from the issue tracker<#if baseUrl??> at <a href="${baseUrl}">${baseUrl}</a></#if>: its e-mail settings work.</p>
</body>
</html>
