/*
 * Renders one HTML page from a single Int flag. The page loads MathJax and defines TeX colours and
 * macros in a hidden math block, so later math on the page can use them. It then loads a web font
 * loader script and picks the application script: the versioned app.js asset when the flag is 1,
 * otherwise app.js from port 3000 on this machine's address. Class index builds the markup in
 * apply, render and f forward to apply, and the object index at the end is the instance callers
 * use.
 */
package views.html

import play.twirl.api._
import play.twirl.api.TwirlFeatureImports._

import java.net.InetAddress

import play.api.templates.PlayMagic._
import controllers._

/**
 * Wrapper that only holds the template class. The object index declared after it extends that
 * class, so callers reach the page through views.html.index and never construct the class
 * themselves.
 */
object index_Scope0 {

/**
 * Template taking one Int and producing HTML. BaseScalaTemplate fixes HtmlFormat as the output
 * format, which is the format whose raw and _display_ calls build the page below. Template1[Int,
 * HtmlFormat.Appendable] gives the template its one-argument shape, which render and f expose. The
 * class has no fields, so one instance can render any number of pages.
 */
class index extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Int,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * prod only selects the application script. The value 1 picks the versioned asset, and 0, 2, -1
   * or any other value pick the development branch. That branch always uses plain http and calls
   * InetAddress.getLocalHost.getHostAddress on every render. If the local host name cannot be
   * resolved, Java throws UnknownHostException and the page is not built.
   */
  def apply(prod: Int):play.twirl.api.HtmlFormat.Appendable = {
    // _display_ turns the whole Seq into one HtmlFormat.Appendable by appending the pieces in
    // order. format.raw pieces are appended without HTML escaping, so markup, scripts and TeX text
    // reach the browser exactly as written. The inline script inserts the web font loader before
    // the page's first script tag. It uses https when the page itself was served over https and
    // http otherwise.
    _display_ {

// Splitting text over many raw pieces does not change the output, because the pieces are appended
// in order. When editing, keep each brace pair balanced across pieces; for example, the pieces
// \definecolor, {, leff, }, {, RGB, }, {, 255,107,102, } give
// \definecolor{leff}{RGB}{255,107,102}. The hidden div holds one display-math block whose
// \definecolor and \newcommand lines serve later math once MathJax typesets it. For example,
// \prot{a}{b}{c}{d}{e}{f} shows prot with e,b,c above and f,a below, followed by d, and
// \Refl{l}{T} shows Ref with subscript l before T.
Seq[Any](format.raw("""

"""),format.raw("""<!doctype html>
<html class="no-js" lang="">

<head>
  <meta charset="utf-8">
  <meta http-equiv="X-UA-Compatible" content="IE=edge">
  <title>Gradual Unions</title>
  <meta name="description" content="Google's material design UI components built with React.">

  <!-- Use minimum-scale=1 to enable GPU rasterization -->
  <meta
    name="viewport"
    content="width=device-width, initial-scale=1, user-scalable=0, maximum-scale=1, minimum-scale=1"
  >

  <script type="text/x-mathjax-config">
    MathJax.Hub.Config("""),format.raw("""{"""),format.raw(""" """),format.raw("""TeX: """),format.raw("""{"""),format.raw(""" """),format.raw("""extensions: ["color.js", "action.js"] """),format.raw("""}"""),format.raw("""}"""),format.raw(""");
  </script>
  <script type="text/javascript"
     src="https://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML">
  </script>
  <link rel="stylesheet" type="text/css" href=""""),_display_(routes.Assets.versioned("stylesheets/flexboxgrid.min.css")),format.raw("""">

  <!--<link rel="stylesheet" type="text/css" href="main.css">-->
  <!--<link href="https://fonts.googleapis.com/icon?family=Material+Icons" rel="stylesheet">-->
</head>

<body>
  <div style="display:none">
    \[
      \definecolor"""),format.raw("""{"""),format.raw("""leff"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""255,107,102"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""lcoeff"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""78,206,88"""),format.raw("""}"""),format.raw("""

      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""ltyp"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""255,202,79"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""lkvd"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""127,165,255"""),format.raw("""}"""),format.raw("""

      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""eff"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""177,35,43"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""coeff"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""35,177,53"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""typ"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""177,93,43"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""expr"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""0,0,0"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""kvd"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""0,45,177"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\definecolor"""),format.raw("""{"""),format.raw("""num"""),format.raw("""}"""),format.raw("""{"""),format.raw("""RGB"""),format.raw("""}"""),format.raw("""{"""),format.raw("""43,177,93"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\highlightType"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""{"""),format.raw("""\color"""),format.raw("""{"""),format.raw("""typ"""),format.raw("""}"""),format.raw(""" """),format.raw("""#1"""),format.raw("""}"""),format.raw("""}"""),format.raw("""

      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\highlight"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""\bbox[yellow]"""),format.raw("""{"""),format.raw("""#1"""),format.raw("""}"""),format.raw("""}"""),format.raw("""

      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Int"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Int"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Boolean"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Bool"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Bool"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Bool"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Unit"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Unit"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Ref"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Ref"""),format.raw("""}"""),format.raw("""~#1"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\Refl"""),format.raw("""}"""),format.raw("""[2]"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""Ref"""),format.raw("""}"""),format.raw("""_"""),format.raw("""{"""),format.raw("""#1"""),format.raw("""}"""),format.raw("""~#2"""),format.raw("""}"""),format.raw("""
      """),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\true"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""true"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\false"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""false"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\reff"""),format.raw("""}"""),format.raw("""{"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""ref"""),format.raw("""}"""),format.raw("""~"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\prot"""),format.raw("""}"""),format.raw("""[6]"""),format.raw("""{"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""prot"""),format.raw("""}"""),format.raw("""^"""),format.raw("""{"""),format.raw("""{"""),format.raw("""#5,#2,#3"""),format.raw("""}"""),format.raw("""}"""),format.raw("""_"""),format.raw("""{"""),format.raw("""#6,#1"""),format.raw("""}"""),format.raw(""" """),format.raw("""#4"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\ite"""),format.raw("""}"""),format.raw("""[3]"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""if"""),format.raw("""}"""),format.raw(""" """),format.raw("""~#1~ \mathsf"""),format.raw("""{"""),format.raw("""then"""),format.raw("""}"""),format.raw(""" """),format.raw("""~#2 ~\mathsf"""),format.raw("""{"""),format.raw("""else"""),format.raw("""}"""),format.raw("""~ #3"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\TermT"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""{"""),format.raw("""\color"""),format.raw("""{"""),format.raw("""kvd"""),format.raw("""}"""),format.raw(""" """),format.raw("""\oblset"""),format.raw("""{"""),format.raw("""Term"""),format.raw("""}"""),format.raw("""_"""),format.raw("""{"""),format.raw("""#1"""),format.raw("""}"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\oblset"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""\textsf"""),format.raw("""{"""),format.raw("""#1"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\ljoin"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\style"""),format.raw("""{"""),format.raw("""display: inline-block; margin-top:3px; transform:rotate(-0.25turn);"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\prec"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\lmeet"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\style"""),format.raw("""{"""),format.raw("""display: inline-block; transform:rotate(0.25turn);"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\prec"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\cjoin"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\widetilde"""),format.raw("""{"""),format.raw("""\ljoin"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\cmeet"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\widetilde"""),format.raw("""{"""),format.raw("""\lmeet"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\gsum"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\oplus"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\evidence"""),format.raw("""}"""),format.raw("""[1]"""),format.raw("""{"""),format.raw("""\style"""),format.raw("""{"""),format.raw("""font-size:80%;opacity: 0.8"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\color"""),format.raw("""{"""),format.raw("""lcoeff"""),format.raw("""}"""),format.raw(""" """),format.raw("""#1"""),format.raw("""}"""),format.raw("""~"""),format.raw("""}"""),format.raw("""

      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\sub"""),format.raw("""}"""),format.raw("""{"""),format.raw("""<:"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\csub"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\widetilde"""),format.raw("""{"""),format.raw("""\sub"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\subl"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\preccurlyeq"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\csubl"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\widetilde"""),format.raw("""{"""),format.raw("""\subl"""),format.raw("""}"""),format.raw("""}"""),format.raw("""
      """),format.raw("""\newcommand"""),format.raw("""{"""),format.raw("""\vunit"""),format.raw("""}"""),format.raw("""{"""),format.raw("""\mathsf"""),format.raw("""{"""),format.raw("""unit"""),format.raw("""}"""),format.raw("""}"""),format.raw("""

    """),format.raw("""\]
  </div>

  <div id="app"></div>

  <!-- This script adds the Roboto font to our project. For more detail go to this site:  http://www.google.com/fonts#UsePlace:use/Collection:Roboto:400,300,500 -->
  <script>
    var WebFontConfig = """),format.raw("""{"""),format.raw("""
      """),format.raw("""google: """),format.raw("""{"""),format.raw(""" """),format.raw("""families: [ 'Roboto:400,300,500:latin' ] """),format.raw("""}"""),format.raw("""
    """),format.raw("""}"""),format.raw(""";
    (function() """),format.raw("""{"""),format.raw("""
      """),format.raw("""var wf = document.createElement('script');
      wf.src = ('https:' == document.location.protocol ? 'https' : 'http') +
      '://ajax.googleapis.com/ajax/libs/webfont/1/webfont.js';
      wf.type = 'text/javascript';
      wf.async = 'true';
      var s = document.getElementsByTagName('script')[0];
      s.parentNode.insertBefore(wf, s);
    """),format.raw("""}"""),format.raw(""")();
  </script>
  """),_display_(if(prod == 1){_display_(Seq[Any](format.raw("""
    """),format.raw("""<script src=""""),_display_(routes.Assets.versioned("javascripts/app.js")),format.raw(""""></script>
  """)))}else{_display_(Seq[Any](format.raw("""
    """),format.raw("""<script src="http://"""),_display_(InetAddress.getLocalHost.getHostAddress),format.raw(""":3000/app.js"></script>
    """),_display_(()),format.raw("""
  """)))}),format.raw("""

"""),format.raw("""</body>

</html>"""))}
  }

  // render is the usual entry point and only calls apply, so render(1) and apply(1) return the
  // same page for the same machine state.
  def render(prod:Int): play.twirl.api.HtmlFormat.Appendable = apply(prod)

  // f exposes apply as a function value, for places that expect an Int => HtmlFormat.Appendable.
  // Each call of f creates a new lambda that forwards to apply.
  def f:((Int) => play.twirl.api.HtmlFormat.Appendable) = (prod) => apply(prod)

  // ref returns the instance itself typed as its singleton type, so holders of it keep access to
  // members beyond Template1.
  def ref: this.type = this

}

}

/**
 * The single shared instance of the template. views.html.index(1) and views.html.index.render(1)
 * both render the page with the bundled app.js. The class keeps no state between calls, so one
 * instance can serve every request.
 */
object index extends index_Scope0.index
