<?xml version="1.0" encoding="utf-8"?>
<!--
  A small manifest merger (XSLT 1.0, run by Ant's <xslt> with the JDK's processor).
  Input: the app's AndroidManifest.xml. Parameter libs: URL of <libs><lib href="..."/>...</libs>
  naming the AndroidManifest.xml of every library (AAR).
  It does what the Android Gradle plugin's merger does in the common cases:
    * top-level elements of the libraries (uses-permission, permission, uses-feature, ...) are added
      unless one with the same element name and android:name is already there; uses-sdk is the app's;
    * <application> gets the libraries' attributes the app does not set (e.g. appComponentFactory);
    * components and meta-data inside <application> are added; elements with the same element name
      and android:name (e.g. androidx.startup.InitializationProvider declared by several
      libraries) become one element whose children are the union of theirs;
    * an app element with tools:node="remove" removes the libraries' element of that name;
    * ${applicationId} becomes the app's package; tools:* attributes are dropped.
  Not done: tools:replace, tools:node other than merge/remove, placeholders other than
  ${applicationId}, version-based checks.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:android="http://schemas.android.com/apk/res/android"
    xmlns:tools="http://schemas.android.com/tools"
    exclude-result-prefixes="tools">
  <xsl:output method="xml" indent="yes" encoding="utf-8" />

  <xsl:param name="libs" />
  <xsl:variable name="libdocs" select="document(document($libs)/libs/lib/@href)" />
  <xsl:variable name="package" select="/manifest/@package" />
  <xsl:variable name="app" select="/manifest" />

  <xsl:template match="/manifest">
    <xsl:variable name="libtop" select="$libdocs/manifest/*[not(self::application) and not(self::uses-sdk)]" />
    <xsl:copy>
      <xsl:apply-templates select="@*" mode="attr" />
      <xsl:for-each select="*[not(self::application)][not(@tools:node = 'remove')]">
        <xsl:apply-templates select="." mode="copy" />
      </xsl:for-each>
      <xsl:for-each select="$libtop">
        <xsl:variable name="pos" select="position()" />
        <xsl:variable name="n" select="." />
        <xsl:if test="not($app/*[name() = name($n) and string(@android:name) = string($n/@android:name)])
                      and not($libtop[position() &lt; $pos][name() = name($n) and string(@android:name) = string($n/@android:name)])">
          <xsl:apply-templates select="." mode="copy" />
        </xsl:if>
      </xsl:for-each>
      <xsl:apply-templates select="application" />
    </xsl:copy>
  </xsl:template>

  <xsl:template match="application">
    <xsl:variable name="libapp" select="$libdocs/manifest/application" />
    <xsl:variable name="libkids" select="$libapp/*" />
    <xsl:variable name="appkids" select="*" />
    <xsl:copy>
      <xsl:apply-templates select="$libapp/@*" mode="attr" />
      <xsl:apply-templates select="@*" mode="attr" />
      <!-- the app's own elements, with the children of same-named library elements merged in -->
      <xsl:for-each select="*[not(@tools:node = 'remove')]">
        <xsl:variable name="n" select="." />
        <xsl:call-template name="merged">
          <xsl:with-param name="group" select=". | $libkids[name() = name($n) and string(@android:name) = string($n/@android:name) and string($n/@android:name) != '']" />
        </xsl:call-template>
      </xsl:for-each>
      <!-- library elements the app does not declare or remove, the first of each name only -->
      <xsl:for-each select="$libkids">
        <xsl:variable name="pos" select="position()" />
        <xsl:variable name="n" select="." />
        <xsl:if test="not($appkids[name() = name($n) and string(@android:name) = string($n/@android:name)])
                      and not($libkids[position() &lt; $pos][name() = name($n) and string(@android:name) = string($n/@android:name)])">
          <xsl:call-template name="merged">
            <xsl:with-param name="group" select="$libkids[name() = name($n) and string(@android:name) = string($n/@android:name)]" />
          </xsl:call-template>
        </xsl:if>
      </xsl:for-each>
    </xsl:copy>
  </xsl:template>

  <!-- one element from a group of same-named ones: all their attributes (the app's last, so they
       win), the union of their children (children with the same android:name once) -->
  <xsl:template name="merged">
    <xsl:param name="group" />
    <xsl:variable name="kids" select="$group/*" />
    <xsl:element name="{name($group[1])}">
      <xsl:for-each select="$group[count(ancestor::manifest | $app) = 2]">
        <xsl:apply-templates select="@*" mode="attr" />
      </xsl:for-each>
      <xsl:apply-templates select="$group[count(ancestor::manifest | $app) = 1]/@*" mode="attr" />
      <xsl:for-each select="$kids">
        <xsl:variable name="pos" select="position()" />
        <xsl:variable name="n" select="." />
        <xsl:if test="string(@android:name) = ''
                      or not($kids[position() &lt; $pos][name() = name($n) and string(@android:name) = string($n/@android:name)])">
          <xsl:apply-templates select="." mode="copy" />
        </xsl:if>
      </xsl:for-each>
    </xsl:element>
  </xsl:template>

  <xsl:template match="*" mode="copy">
    <xsl:element name="{name()}">
      <xsl:apply-templates select="@*" mode="attr" />
      <xsl:apply-templates select="*" mode="copy" />
    </xsl:element>
  </xsl:template>

  <xsl:template match="@tools:*" mode="attr" />
  <xsl:template match="@android:*" mode="attr">
    <xsl:attribute name="android:{local-name()}">
      <xsl:call-template name="placeholders">
        <xsl:with-param name="s" select="." />
      </xsl:call-template>
    </xsl:attribute>
  </xsl:template>
  <xsl:template match="@*" mode="attr">
    <xsl:attribute name="{name()}" namespace="{namespace-uri()}">
      <xsl:call-template name="placeholders">
        <xsl:with-param name="s" select="." />
      </xsl:call-template>
    </xsl:attribute>
  </xsl:template>

  <xsl:template name="placeholders">
    <xsl:param name="s" />
    <xsl:choose>
      <xsl:when test="contains($s, '${applicationId}')">
        <xsl:value-of select="concat(substring-before($s, '${applicationId}'), $package)" />
        <xsl:call-template name="placeholders">
          <xsl:with-param name="s" select="substring-after($s, '${applicationId}')" />
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$s" /></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
