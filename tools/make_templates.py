#!/usr/bin/env python3
"""Writes the blank new-document templates that FileCopier.openTemplate reads from the app's
assets (src/main/assets/templates/template.<ext>): the plainest valid Office Open XML package
of a Word document (one empty paragraph), an Excel workbook (one empty sheet) and a PowerPoint
presentation (one blank slide). The zips are reproducible (fixed entry times)."""
import os
import zipfile

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'templates')

XML = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n'
R = 'http://schemas.openxmlformats.org/officeDocument/2006/relationships'
PKG_R = 'http://schemas.openxmlformats.org/package/2006/relationships'
CT = 'http://schemas.openxmlformats.org/package/2006/content-types'
OFFDOC = R + '/officeDocument'


def rels(*items):
    body = ''.join('<Relationship Id="%s" Type="%s/%s" Target="%s"/>' % (i, R, t, target) for i, t, target in items)
    return XML + '<Relationships xmlns="%s">%s</Relationships>' % (PKG_R, body)


def content_types(overrides):
    body = ('<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
            '<Default Extension="xml" ContentType="application/xml"/>')
    body += ''.join('<Override PartName="%s" ContentType="%s"/>' % o for o in overrides)
    return XML + '<Types xmlns="%s">%s</Types>' % (CT, body)


def write(name, parts):
    os.makedirs(OUT, exist_ok=True)
    with zipfile.ZipFile(os.path.join(OUT, name), 'w', zipfile.ZIP_DEFLATED) as z:
        for path, text in parts:
            info = zipfile.ZipInfo(path, date_time=(2024, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, text.encode('utf-8'))


def docx():
    w = 'http://schemas.openxmlformats.org/wordprocessingml/2006/main'
    write('template.docx', [
        ('[Content_Types].xml', content_types([
            ('/word/document.xml', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml')])),
        ('_rels/.rels', rels(('rId1', 'officeDocument', 'word/document.xml'))),
        ('word/document.xml', XML + '<w:document xmlns:w="%s"><w:body><w:p/>'
                                    '<w:sectPr><w:pgSz w:w="12240" w:h="15840"/></w:sectPr></w:body></w:document>' % w),
    ])


def xlsx():
    s = 'http://schemas.openxmlformats.org/spreadsheetml/2006/main'
    write('template.xlsx', [
        ('[Content_Types].xml', content_types([
            ('/xl/workbook.xml', 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml'),
            ('/xl/worksheets/sheet1.xml', 'application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml')])),
        ('_rels/.rels', rels(('rId1', 'officeDocument', 'xl/workbook.xml'))),
        ('xl/workbook.xml', XML + '<workbook xmlns="%s" xmlns:r="%s"><sheets>'
                                  '<sheet name="Sheet1" sheetId="1" r:id="rId1"/></sheets></workbook>' % (s, R)),
        ('xl/_rels/workbook.xml.rels', rels(('rId1', 'worksheet', 'worksheets/sheet1.xml'))),
        ('xl/worksheets/sheet1.xml', XML + '<worksheet xmlns="%s"><sheetData/></worksheet>' % s),
    ])


def pptx():
    p = 'http://schemas.openxmlformats.org/presentationml/2006/main'
    a = 'http://schemas.openxmlformats.org/drawingml/2006/main'
    ns = 'xmlns:a="%s" xmlns:r="%s" xmlns:p="%s"' % (a, R, p)
    tree = ('<p:cSld><p:spTree><p:nvGrpSpPr><p:cNvPr id="1" name=""/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr>'
            '<p:grpSpPr/></p:spTree></p:cSld>')
    color_map = ('<p:clrMap bg1="lt1" tx1="dk1" bg2="lt2" tx2="dk2" accent1="accent1" accent2="accent2" '
                 'accent3="accent3" accent4="accent4" accent5="accent5" accent6="accent6" hlink="hlink" folHlink="folHlink"/>')

    def srgb(name, value):
        return '<a:%s><a:srgbClr val="%s"/></a:%s>' % (name, value, name)

    colors = ''.join(srgb(n, v) for n, v in [
        ('dk1', '000000'), ('lt1', 'FFFFFF'), ('dk2', '1F497D'), ('lt2', 'EEECE1'), ('accent1', '4F81BD'),
        ('accent2', 'C0504D'), ('accent3', '9BBB59'), ('accent4', '8064A2'), ('accent5', '4BACC6'),
        ('accent6', 'F79646'), ('hlink', '0000FF'), ('folHlink', '800080')])
    font = '<a:latin typeface="Calibri"/><a:ea typeface=""/><a:cs typeface=""/>'
    fill = '<a:solidFill><a:schemeClr val="phClr"/></a:solidFill>'
    line = '<a:ln w="9525"><a:solidFill><a:schemeClr val="phClr"/></a:solidFill></a:ln>'
    theme = (XML + '<a:theme xmlns:a="%s" name="Office Theme"><a:themeElements>'
             '<a:clrScheme name="Office">%s</a:clrScheme>'
             '<a:fontScheme name="Office"><a:majorFont>%s</a:majorFont><a:minorFont>%s</a:minorFont></a:fontScheme>'
             '<a:fmtScheme name="Office"><a:fillStyleLst>%s</a:fillStyleLst><a:lnStyleLst>%s</a:lnStyleLst>'
             '<a:effectStyleLst>%s</a:effectStyleLst><a:bgFillStyleLst>%s</a:bgFillStyleLst></a:fmtScheme>'
             '</a:themeElements></a:theme>') % (a, colors, font, font, fill * 3, line * 3,
                                                 '<a:effectStyle><a:effectLst/></a:effectStyle>' * 3, fill * 3)
    write('template.pptx', [
        ('[Content_Types].xml', content_types([
            ('/ppt/presentation.xml', 'application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml'),
            ('/ppt/slideMasters/slideMaster1.xml', 'application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml'),
            ('/ppt/slideLayouts/slideLayout1.xml', 'application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml'),
            ('/ppt/slides/slide1.xml', 'application/vnd.openxmlformats-officedocument.presentationml.slide+xml'),
            ('/ppt/theme/theme1.xml', 'application/vnd.openxmlformats-officedocument.theme+xml')])),
        ('_rels/.rels', rels(('rId1', 'officeDocument', 'ppt/presentation.xml'))),
        ('ppt/presentation.xml', XML + '<p:presentation %s>'
                                       '<p:sldMasterIdLst><p:sldMasterId id="2147483648" r:id="rId1"/></p:sldMasterIdLst>'
                                       '<p:sldIdLst><p:sldId id="256" r:id="rId2"/></p:sldIdLst>'
                                       '<p:sldSz cx="9144000" cy="6858000"/><p:notesSz cx="6858000" cy="9144000"/>'
                                       '</p:presentation>' % ns),
        ('ppt/_rels/presentation.xml.rels', rels(('rId1', 'slideMaster', 'slideMasters/slideMaster1.xml'),
                                                 ('rId2', 'slide', 'slides/slide1.xml'),
                                                 ('rId3', 'theme', 'theme/theme1.xml'))),
        ('ppt/slideMasters/slideMaster1.xml', XML + '<p:sldMaster %s>%s%s'
                                                    '<p:sldLayoutIdLst><p:sldLayoutId id="2147483649" r:id="rId1"/></p:sldLayoutIdLst>'
                                                    '</p:sldMaster>' % (ns, tree, color_map)),
        ('ppt/slideMasters/_rels/slideMaster1.xml.rels', rels(('rId1', 'slideLayout', '../slideLayouts/slideLayout1.xml'),
                                                              ('rId2', 'theme', '../theme/theme1.xml'))),
        ('ppt/slideLayouts/slideLayout1.xml', XML + '<p:sldLayout %s type="blank">%s'
                                                    '<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sldLayout>' % (ns, tree)),
        ('ppt/slideLayouts/_rels/slideLayout1.xml.rels', rels(('rId1', 'slideMaster', '../slideMasters/slideMaster1.xml'))),
        ('ppt/slides/slide1.xml', XML + '<p:sld %s>%s<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sld>' % (ns, tree)),
        ('ppt/slides/_rels/slide1.xml.rels', rels(('rId1', 'slideLayout', '../slideLayouts/slideLayout1.xml'))),
        ('ppt/theme/theme1.xml', theme),
    ])


if __name__ == '__main__':
    docx()
    xlsx()
    pptx()
